/*
 * Keeps recently searched city names as one comma-joined preference string, newest first.
 * saveCityHistory splits that string, puts the new name at the front, trims to maxRecords and
 * writes it back through saveHistroy. getCityNameHistory splits it again for readers.
 * insertCityHistory2DB replays the list into the city database so that matching cities are stored
 * as history rows.
 */
package com.selvavik.hotel.utility;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.data.CityDbUtils;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.tinker.util.InnmallAppContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

public class CityUtil {
	
	private static final String TAG = "CityUtil";

	public static void saveHistroy(Context context , String value) {
		Preferences.saveString(context, "city_search_history", value);
	}

	public static String getHistory(Context context) {
		return Preferences.getString(context, "city_search_history", "");
	}
	
	/**
	 * An empty name is ignored. A name already in the list is not removed, so the same city can
	 * appear more than once.
	 */
	public static void saveCityHistory(Context context,String cityName , int maxRecords){
		try {
			if(TextUtils.isEmpty(cityName)){
				return ;
			}
			LinkedList<String> histories ;
			String historyJson = getHistory(context);
			if (!TextUtils.isEmpty(historyJson)) {
				// String.split drops trailing empty pieces, so a stored "A,B," yields [A, B]. A
				// value of only commas yields no pieces, which reaches the error branch below.
				if (historyJson.contains(",")) {
					histories = new LinkedList<String>(Arrays.asList(historyJson.split(",")));
				} else {
					histories = new LinkedList<String>() ;
					histories.add(historyJson);
				}
				
				int size = histories.size();
				if ( size> 0){
					// When the list is already longer than maxRecords, nothing is written. Example
					// with maxRecords 3: "A,B,C" plus D drops C and saves "D,A,B", while "A,B"
					// plus D saves "D,A,B" with nothing dropped.
					if (size <= maxRecords) {
						if (size >= maxRecords) {
							histories.remove(size-1);
						}
						histories.add(0, cityName);
						
						StringBuilder builder = new StringBuilder();
						for (String city : histories) {
							// Empty pieces such as the one from "A,,B" are skipped, so the saved
							// string never holds two commas in a row.
							if(TextUtils.isEmpty(city)){
								continue ;
							}
							if (builder.length() > 0) {
								builder.append(",");
							}
							builder.append(city);
						}
						saveHistroy(context, builder.toString());
						
					}
				}else {
					Debug.error(TAG, " LinkedList build error. ");
				}
				
			} else {
				// The first name stored has no comma. The contains(",") checks on read rely on
				// this single-entry form.
				saveHistroy(context, cityName);
			}
			
		} catch (Exception e) {
			Debug.error(TAG, e.toString());
		}
	}
	
	/**
	 * Returns null rather than an empty list when nothing is stored, so callers must null-check,
	 * as insertCityHistory2DB does.
	 */
	public static LinkedList<String> getCityNameHistory(Context context){
		String history = getHistory(context);
		LinkedList<String> cityHistorys = null ;
		if(TextUtils.isEmpty(history)){
			return cityHistorys ;
		}
		String[] cityHistoryArray;
		if(history.contains(",")){
			cityHistoryArray = history.split(",");
		}else{
			cityHistoryArray = new String[1];
			cityHistoryArray[0] = history ;
		}
		cityHistorys = new LinkedList<String>(Arrays.asList(cityHistoryArray));
		return cityHistorys ;
	}
	
	public static void insertCityHistory2DB(Context context){
		LinkedList<String> cityHistorys = getCityNameHistory(context);
		if(cityHistorys == null || cityHistorys.size() <= 0){
			return ;
		}
		// Reversing the list inserts the oldest name first and the newest last.
		Collections.reverse(cityHistorys);
		for (String cityName : cityHistorys) {
			// Names with no matching City in the database are skipped. The row is inserted through
			// the application-wide context, not the one passed in.
			City city = CityDbUtils.findOneByName(context, cityName);
			if(city != null ){
				city.header = "最近访问的城市";
				CityDbUtils.insertHistoryCity(InnmallAppContext.context, city);
			}
		}
	}
	
}
