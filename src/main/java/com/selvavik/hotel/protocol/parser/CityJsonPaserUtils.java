/*
 * Provides null-returning lookups of a nested object or array under a key, which CityPaser uses.
 * The Parser implementation returns null without reading the stream.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;

public class CityJsonPaserUtils implements Parser{

	public static JSONObject getJsonObj(JSONObject object, String key) {
		// Returns null both when the key is absent and when its value cannot be read as the
		// requested type, printing the JSONException in the latter case.
		if (object.containsKey(key)) {
			try {
				return object.getJSONObject(key);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	public static JSONArray getJsonArray(JSONObject object, String key) {
		if (object.containsKey(key)) {
			try {
				return object.getJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	@Override
	public Object parse(InputStream inputSteam) throws Exception {
		return null;
	}
	
}
