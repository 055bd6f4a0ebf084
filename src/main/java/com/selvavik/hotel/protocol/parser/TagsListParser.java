/*
 * Reads a tag-list response into a TagsListModel with two lists. results is an array of arrays,
 * flattened into one list of Tags, and usertags is bound directly to TagU. Each list is set only
 * when its array is non-empty.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.TagsListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签列表解析器
 * 
 */
public class TagsListParser extends AbstractJsonParser {

	@Override
	protected BaseModel parseInner(JSONObject jObj) throws Exception {
		TagsListModel model = new TagsListModel();
		if (jObj != null) {
			JSONArray arr = getJarrInJobj(jObj, "results");
			if(arr!=null&&arr.size()>0)
			{
				List<TagsListModel.Tags> tagsList = new ArrayList<TagsListModel.Tags>();
				// Inner arrays are concatenated in order, so [[a, b], [c]] gives a, b, c.
				for(int i=0;i<arr.size();i++){
					JSONArray tag = arr.getJSONArray(i);
					List<TagsListModel.Tags> tempsTag = JSON.parseArray(tag.toString(), TagsListModel.Tags.class);
					tagsList.addAll(tempsTag);
				}
				model.setResult(tagsList);
			}
			arr=getJarrInJobj(jObj, "usertags");
			if(arr!=null&&arr.size()>0)
			{
				List<TagsListModel.TagU> tagsList = JSON.parseArray(arr.toString(), TagsListModel.TagU.class);
				model.setUsertags(tagsList);
			}
		}
		return model;
	}

}
