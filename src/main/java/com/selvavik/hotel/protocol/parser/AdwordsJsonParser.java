/*
 * Walks a nested ad-words JSON structure. The levels are the argument's "result" array of items,
 * each item's "results" array, and inside those the "items" objects and "tags" arrays. The
 * constructor runs parseInner directly on the given object and passes its return value to init,
 * which returns it unchanged. Any exception is printed and swallowed. parseInner always returns
 * null, so through parse the caller gets a plain BaseModel holding only stat and msg.
 */
package com.selvavik.hotel.protocol.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.AdwordsBean;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.utility.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AdwordsJsonParser extends AbstractJsonParser {

	/**
	 * Parsing happens at construction and the returned model is not stored.
	 */
	public  AdwordsJsonParser(JSONObject jobj){
		
		try {
			this.init(parseInner(jobj));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public BaseModel init(BaseModel model){
		return model;
	}
	@Override
	protected BaseModel parseInner(JSONObject result) throws Exception {
		List<String> adws = new ArrayList<String>();
		AdwordsBean adw = new AdwordsBean();
		if (result != null) {
			// Assumes the argument carries its own "result" array; if that array is absent, ritems
			// is null and the size call throws a NullPointerException, which the constructor
			// catches.
			JSONArray ritems = result.getJSONArray("result");
			// The loop bound keeps the index below the size, so getJobjInJarr never takes its
			// past-the-end null branch here.
			for (int i=0; i<ritems.size(); i++) {
				JSONObject ritem = getJobjInJarr(ritems, i);
				Set<String> keys = ritem.keySet();
				for (Object key: keys) {
					String fildName = key.toString();
					// The key name "title" itself, not its value, is what gets added to adws.
					if (TextUtils.equals("title", fildName)) {
						Debug.log("AdwordsParser", fildName);
						adws.add(fildName);
					}
					if (TextUtils.equals("results", fildName)) {
						// Because keys are iterated rather than looked up, this branch runs only
						// when the item actually has a "results" key.
						JSONArray awds = AbstractJsonParser.getJarrInJobj(ritem, fildName);
						for (int j=0; j<awds.size(); j++) {
							JSONObject obj = getJobjInJarr(awds, j);
							Set<String> keysInternal = obj.keySet();
							for (Object keyObj: keysInternal) {
								String fieldInternal=keyObj.toString();
								if("name".equals(fieldInternal)){
									
								}
								if("location".equals(fieldInternal)){
									
								}
								if("desp".equals(fieldInternal)){
									
								}
								if("items".equals(fieldInternal)){
									JSONArray itemarr=obj.getJSONArray("items");
									for(int n=0; n<itemarr.size(); n++){
										JSONObject itemObj=itemarr.getJSONObject(n);
										Set<String> keysItem = itemObj.keySet();
										for(Object keyItem: keysItem){
											String key2=keyItem.toString();
											String value=itemObj.getString(key2);
										}
									}
								}
								if("tags".equals(fieldInternal)){
									JSONArray itemarr=obj.getJSONArray("tags");
									for(int n=0; n<itemarr.size(); n++){
										String value=itemarr.getString(n);
									}
								}
							}
						}
					}
				}
			}
		}
		
		return null;
	}

}
