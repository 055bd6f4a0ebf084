/*
 * Downloads the city list string for a time tag, parses it as JSON and turns it into a model list
 * with CityPaser, returned as an untyped result.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.parser.CityPaser;

public class InitCityListTask extends InnmallTask {

	String timeTag;

	public InitCityListTask(Context context, String timeTag) {
		super(context);
		this.timeTag = timeTag;
	}
	
	@Override
	protected Object onTaskLoading() throws Exception {
		JSONObject json = JSONObject.parseObject(InmallProtocol.getCityStr(timeTag));
		return new CityPaser().getModelList(json);
	}

}
