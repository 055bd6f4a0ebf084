/*
 * Turns an ad response stream into a SearchAdBean with two parsers: one reads the ad list straight
 * from the result array, the other from the rcms array inside a result object. Both copy stat and
 * msg from the root object onto the bean.
 */
package com.selvavik.hotel.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.parser.Parser;
import com.selvavik.hotel.utility.Util;

import java.io.InputStream;
import java.util.List;

public class SearchAdBean extends BaseModel {

	/**
	 * 搜索提示词广告解析
	 */
	public static class searchAdParser implements Parser {
		@Override
		public SearchAdBean parse(InputStream maininputStream) throws Exception {
			String resultContent = Util
					.streamToString(maininputStream);
			// The whole body must parse as a JSON object; stat is read with getIntValue, so a
			// missing stat becomes 0.
			JSONObject rootObject = JSON.parseObject(resultContent);
			SearchAdBean searchAdBean;
			searchAdBean = new SearchAdBean();
			// The result value is taken as text and parsed again as a list of AdwordsItems.
			List<AdwordsItems> adList = JSON.parseArray(
					rootObject.getString("result"), AdwordsItems.class);
			searchAdBean.result = adList;
			searchAdBean.setStat(rootObject.getIntValue("stat"));
			searchAdBean.setMsg(rootObject.getString("msg"));
			return searchAdBean;
		}

	}

	/**
	 * 推荐位广告解析
	 */
	public static class RecommendAdParser implements Parser {
		@Override
		public SearchAdBean parse(InputStream maininputStream) throws Exception {
			String resultContent = Util
					.streamToString(maininputStream);
			JSONObject rootObject = JSON.parseObject(resultContent);
			SearchAdBean searchAdBean;
			searchAdBean = new SearchAdBean();
			JSONObject resultObject = rootObject.getJSONObject("result");
			// When the response has no result object the list stays null, while stat and msg are
			// still set below.
			if (resultObject != null) {
				List<AdwordsItems> adList = JSON.parseArray(
						resultObject.getString("rcms"), AdwordsItems.class);
				searchAdBean.result = adList;
			}
			searchAdBean.setStat(rootObject.getIntValue("stat"));
			searchAdBean.setMsg(rootObject.getString("msg"));
			return searchAdBean;
		}

	}

	public List<AdwordsItems> result;
}
