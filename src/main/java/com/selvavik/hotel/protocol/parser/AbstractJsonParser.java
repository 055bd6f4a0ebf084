/*
 * Turns a server JSON response stream into a BaseModel. parse reads the stream into a string and
 * hands the nested "result" object to the subclass's parseInner. It then fills stat and msg from
 * the top-level object through parseCommon. Subclasses supply only parseInner and may override
 * parseCommon, while the static getters are shared helpers for reading keys and array elements.
 * Stat values 12, 13 and 14 end parsing with a WrongPWDException instead of returning the model.
 */
package com.selvavik.hotel.protocol.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.http.exception.WrongPWDException;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;

import java.io.InputStream;

public abstract class AbstractJsonParser implements Parser{
	
	private static final String TAG="BasicJsonParser";
	
	/**
	 * Receives the top-level "result" object, which is null when the response has no such key, so
	 * implementations must check for it; returning null makes parse fall back to a bare BaseModel.
	 */
	protected abstract BaseModel parseInner(JSONObject obj) throws Exception;

	@Override
	public BaseModel parse(InputStream inputSteam) throws Exception {
		String retStr = Util.streamToString(inputSteam);
		Debug.json(TAG, retStr);
		// An empty or null body returns null without reaching parseInner, so callers must handle a
		// null model.
		if (TextUtils.isEmpty(retStr)) {
			return null;
		}
		JSONObject jObj = JSON.parseObject(retStr);
		JSONObject result = jObj.getJSONObject("result");
		BaseModel model = parseInner(result);
		// Even when the subclass produces nothing, a plain BaseModel is created so stat and msg
		// can still be reported.
		if (model == null) {
			model = new BaseModel();
		}
		// parseCommon runs after parseInner, so the top-level stat and msg overwrite anything the
		// subclass set on the model.
		parseCommon(jObj,model);
		if(model.getStat()==12||model.getStat()==13||model.getStat()==14){
			throw new WrongPWDException((short)model.getStat(),model.getMsg());
		}
		return model;
	}
	
	/**
	 * 解析公共部分，例如 status,msg
	 * 只有有需要，解析方法才可以被覆写
	 */
	protected void parseCommon(JSONObject result,BaseModel base){
		// A missing or non-numeric "stat" makes Integer.parseInt throw NumberFormatException,
		// which propagates out of parse.
		base.setStat(Integer.parseInt(AbstractJsonParser.getStrInJobj(result,"stat")));
		base.setMsg(AbstractJsonParser.getStrInJobj(result,"msg"));
	}
	
	public static JSONArray getJarrInJobj(JSONObject jObj,String key)  {
		return jObj.getJSONArray(key);
	}
	
	public static int getIntInJobj(JSONObject jObj,String key)   {
		return jObj.getIntValue(key);
	}
	
	/**
	 * A missing key still returns null; only the literal text "null" becomes an empty string.
	 */
	public static String getStrInJobj(JSONObject jObj,String key)   {  //如果获取的值为"null"字符串，则用""代替
		String value = jObj.getString(key);
		return TextUtils.equals("null", value) ? "" : value;
	}
	public static Object getObjInJobj(JSONObject jObj,String key)   {
		return jObj.get(key);
	}
	
	public static String getStrInJarr(JSONArray jarr,int index) {
		// An index at or beyond the array size returns null instead of throwing.
		if (jarr != null && jarr.size() > index) {
			return jarr.getString(index);
		}
		return null;
	}
	
	public static JSONObject getJobjInJarr(JSONArray jarr,int index) {
		if (jarr != null && jarr.size() > index) {
			return  jarr.getJSONObject(index);
		}
		return null;
	}
	
	public static Object getObjInJarr(JSONArray jarr,int index){
		if (jarr != null && jarr.size() > index) {
			return  jarr.get(index);
		}
		return null;
	}
	
	public static JSONObject getjobjInJobj(JSONObject jObj,String key) {
		return jObj.getJSONObject(key);
	}
}
