/*
 * Reads the "themes" array from the result object into a ThemeResult as a list of
 * ThemeResult.AppTheme objects.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.theme.ThemeResult;

public class AppThemeParser extends AbstractJsonParser{

	@Override
	protected BaseModel parseInner(JSONObject result) throws Exception {
		ThemeResult qr = new ThemeResult();
		if (result != null) {
			JSONArray list = getJarrInJobj(result,"themes");
			// An absent or empty array leaves the list unset, but a ThemeResult is still returned
			// so parse can attach stat and msg.
			if (list != null && list.size() > 0) {
				qr.setResult(JSON.parseArray(list.toString(), ThemeResult.AppTheme.class));
			}
		}
		return qr;
	}

}
