/*
 * Reads a comment response into CommentInfo: the scalar fields "sorce" and "usedtags", the
 * "results" array as CommentSummar objects, and the "crawler" array as CommentCrawler objects.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.CommentCrawler;
import com.selvavik.hotel.model.CommentInfo;
import com.selvavik.hotel.model.CommentSummar;

public class CommentInfoParser extends AbstractJsonParser {

	@Override
	protected BaseModel parseInner(JSONObject result) throws Exception {
		CommentInfo model = new CommentInfo();
		if (result != null) {
			model.setSorce(getStrInJobj(result, "sorce"));
			model.setUsedtags(getStrInJobj(result, "usedtags"));
			JSONArray jarr = getJarrInJobj(result, "results");
			// Each list is set only when its array exists and is non-empty, so an empty array
			// leaves that field at CommentInfo's default.
			if (jarr != null && jarr.size() > 0) {
				model.setSummars(JSON.parseArray(jarr.toString(),
						CommentSummar.class));
			}
			JSONArray jarrCrawler = getJarrInJobj(result, "crawler");
			if (jarrCrawler != null && jarrCrawler.size() > 0) {
				model.setCrawlers(JSON.parseArray(jarrCrawler.toString(),
						CommentCrawler.class));
			}
		}
		return model;
	}
}
