/*
 * Turns a city-list response into one sorted list of City objects. getModelList checks the
 * top-level stat, then walks every key of the "result" object. "versionDate" is saved to shared
 * preferences along with the current time. The "热点城市" key fills hotCities, and every other key is
 * treated as a group header whose array fills cities. getCommonValue reads the key field to set
 * each city's header, so it is only meaningful while that key is the one being walked. Finally the
 * two lists are merged and sorted by header.
 */
package com.selvavik.hotel.protocol.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.tinker.util.InnmallAppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CityPaser {
	
	/**
	 * Holds the result key currently being walked; getCommonValue copies it into City.header.
	 */
	private String key;
	private List<City> hotCities;
	private List<City> cities;
	
	public List<City> getModelList(JSONObject object) throws Exception, CityUpdateException {
		SharedPreferences cityVersion = InnmallAppContext.context.getSharedPreferences("cityVersion", Context.MODE_PRIVATE);
		int stat = object.getInteger("stat");
		// Stat 2 aborts with CityUpdateException carrying the server message before anything is
		// parsed or saved.
		if (stat == 2) {
			throw new CityUpdateException(object.getString("msg"));
		}
		JSONObject result = CityJsonPaserUtils.getJsonObj(object, "result");
		if(result!=null){
			Set<String> keys = result.keySet();
			Iterator<String> it = keys.iterator();
			hotCities = new ArrayList<City>();
			cities = new ArrayList<City>();
			while (it.hasNext()) {
				key = it.next();
				// Each key is handled in its own try block, so a malformed group only clears the
				// saved version and the loop continues with the next key. Cities already added
				// from that group stay in the list.
				try {
					if ("versionDate".equals(key)) {
						cityVersion.edit().putString("cityVersion", (String)result.get(key)).commit();       /*城市版本号*/
						cityVersion.edit().putLong("upDateTime", System.currentTimeMillis()).commit();   /*城市列表更新时间*/
						continue;
					}
					if(TextUtils.equals("热点城市", key)){
						JSONArray array = CityJsonPaserUtils.getJsonArray(result, "热点城市");
						if (array != null && array.size()>0) {
							for(int i=0;i<array.size();i++){
								JSONObject jobj = array.getJSONObject(i);
								City commonValue = getCommonValue(jobj);
								hotCities.add(commonValue);
							}
						}
						continue;
					}
					// Any other key is treated as a header group; a value that cannot be read as
					// an array gives null from getJsonArray and the key is skipped.
					JSONArray itemArr = CityJsonPaserUtils.getJsonArray(result, key);
					if (itemArr != null && itemArr.size()>0) {
						for(int i=0;i<itemArr.size();i++){
							JSONObject jobj = itemArr.getJSONObject(i);
							City commonValue = getCommonValue(jobj);
							cities.add(commonValue);
						}
					}
				} catch (Exception e) {
					cityVersion.edit().remove("cityVersion").commit();   /*出现异常时清除版本号*/
				}
			}
			// Hot cities come first and the rest follow; because Collections.sort is stable,
			// cities sharing a header keep this relative order after sorting.
			if (hotCities!=null) {
				hotCities.addAll(cities);
			}
		}
		if (hotCities!=null) {
			Collections.sort(hotCities, new SortCityByHeader());
		}
		// On a fresh instance whose response has no "result" object, both fields are still null,
		// so null is returned.
		return hotCities==null?cities:hotCities;
	 }
	 
	/**
	 * Expects cityNamePY as two parts joined by "_" and local as two parts joined by ","; for
	 * example, "abc_a" and "1.5,2.5" give pinyin "abc", PY_Sample "a", latitude "1.5" and
	 * longitude "2.5". A value without its separator throws ArrayIndexOutOfBoundsException, which
	 * getModelList catches per key.
	 */
	private City getCommonValue(JSONObject jobj) throws JSONException {
		String cityName = jobj.getString("cityName");
		String cityNamePY = jobj.getString("cityNamePY");
		String[] split = cityNamePY.split("_");
		String pinyin = split[0];
		String PY_Sample = split[1];
		int isProvCapital = jobj.getInteger("isProvCapital");
		String cityCode = jobj.getString("geocode");
		String local = jobj.getString("local");
		String[] split2 = local.split(",");
		String latitude = split2[0];
		String longitude = split2[1];
		
		City city = new City();
		city.header = key;
		city.cityName = cityName;
		city.pinyin = pinyin;
		city.PY_Sample = PY_Sample;
		city.latitude = latitude;
		city.longitude = longitude;
		city.isProvCapital = isProvCapital;
		city.cityCode = cityCode;
		
		return city;
	}
	 
	public class CityUpdateException extends RuntimeException{
		public CityUpdateException(String msg){
			super(msg);
		}
	}

	/**
	 * Compares headers with String.compareTo, which orders them by UTF-16 code units rather than
	 * by any locale rule.
	 */
	public class SortCityByHeader implements Comparator<City> {
		@Override
		public int compare(City lhs, City rhs) {
			return lhs.header.compareTo(rhs.header);
		}
	 }

}
