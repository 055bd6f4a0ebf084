/*
 * Parses a response by binding the "result" object directly to the model class given to the
 * constructor, rather than through a hand-written parseInner. When "result" is absent or
 * unreadable, an instance from Util.getClassInstanse is used instead. stat and msg are then copied
 * from the top level, and stat values 12, 13 and 14 raise WrongPWDException.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.http.exception.WrongPWDException;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.utility.Util;

import java.io.InputStream;

public class CommonJsonParser implements Parser{

	Class<? extends BaseModel> type;
	/**
	 * Takes a raw Class, so nothing at compile time ensures it extends BaseModel; a mismatched
	 * class fails at the BaseModel cast in parse.
	 */
	public CommonJsonParser(Class type) {
		this.type=type;
	}
	
	@Override
	public Object parse(InputStream inputSteam) throws Exception {
		JSONObject jObj = JSON.parseObject(Util.streamToString(inputSteam));
		JSONObject result =null;
		try {
			result = jObj.getJSONObject("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		BaseModel model = null;
		if(result!=null){
			model = (BaseModel) JSON.toJavaObject(result, type);
		}else {
			model = (BaseModel) Util.getClassInstanse(type);
		}
		
		// Unlike parseCommon, getIntValue yields 0 for a missing stat instead of throwing.
		model.setStat(jObj.getIntValue("stat"));
		model.setMsg(jObj.getString("msg"));
		if(model.getStat()==12||model.getStat()==13||model.getStat()==14){
			throw new WrongPWDException((short)model.getStat(),model.getMsg());
		}
		return model;
	}

}
