/*
 * Runs a hotel search for a location, date range, keyword, filter and sort, and returns the result
 * after also posting it as an EventBus event. The filter JSON is built once in the constructor
 * from the option's funnel selections. At load time an area code is joined from the location's
 * city and ad codes, and all values go to searchHotelsV2. A static helper turns a sort label into
 * the sort code sent with the request.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.FunnelForm.FunnelItem;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.HotelSearchActivity.SearchOption;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HotelSearchTask extends InnmallTask<Hotels> {

	/**
	 * Funnel type keys read by convertFunnel; a type without a matching case, such as CHEAPTYPE,
	 * is left out of the filter.
	 */
	public static final int PRICE = 0;
	public static final int ROOMTYPE = 1;
	public static final int SERVICE = 2;
	public static final int BRAND = 3;
	public static final int CHEAPTYPE = 5;

    /**
     * Sort codes sent to the server, from "0" to "4"; convertSort maps labels onto them.
     */
    public static String SORT_DEFAULT = "0";
	public static String SORT_DISTANCE = "1";
	public static String SORT_PRICE_INC = "2";
	public static String SORT_PRICE_DEC = "3";
	public static String SORT_PRICE_RATE = "4";

    public static String FROM_LIST = "list";
	public static String FROM_MAP = "map";

	String sinceId;
	String resultCount;
	String keyword;
	JSONObject filter;
	String sort = SORT_DEFAULT;
    String from;
    SearchOption option;

	/**
	 * Extra request parameter; it must be set through setParameter before the task runs, and stays
	 * null otherwise.
	 */
	String parameter;

	/**
	 * Passed straight to the search request, and null when the first constructor is used.
	 */
	String isFirstMap;

	public HotelSearchTask(Context context, SearchOption option, String sinceId, String resultCount, String from, String keyword, String sort) {
		super(context, false);
		this.option = option;
		this.sinceId = sinceId;
		this.resultCount = resultCount;
        this.from = from;
        this.keyword = keyword;
		// The filter is built once here, so funnel changes made after construction do not reach
		// the request.
		filter = convertFunnel(option);
		this.sort = sort;
	}

	public HotelSearchTask(Context context, SearchOption option, String sinceId, String resultCount, String from, String keyword, String sort, String isFirstMap) {
		super(context, false);
		this.option = option;
		this.sinceId = sinceId;
		this.resultCount = resultCount;
		this.from = from;
		this.keyword = keyword;
		filter = convertFunnel(option);
		this.sort = sort;
		this.isFirstMap = isFirstMap;
	}

	public void setParameter(String param) {
		this.parameter = param;
	}

	@Override
	protected Hotels onTaskLoading() throws Exception {
		String code = null;
		// The task needs a non-null option and option.loc, even though convertFunnel tolerates a
		// null option.
		if(!TextUtils.isEmpty(option.loc.getAdCode()) || !TextUtils.isEmpty(option.loc.getCityCode())) {
			// A missing code is written back into the shared location as "", so both parts are
			// non-null when joined and later searches see the change.
			if(TextUtils.isEmpty(option.loc.getCityCode())) {
				option.loc.setCityCode("");
			}
			if(TextUtils.isEmpty(option.loc.getAdCode())) {
				option.loc.setAdCode("");
			}
			code = Util.linkString(option.loc.getCityCode(), ",", option.loc.getAdCode());
		}

		// Coordinates are sent as decimal strings made by String.valueOf.
		Hotels hotels = InmallProtocol.searchHotelsV2(String.valueOf(option.loc.getLatitude()), String.valueOf(option.loc.getLongitude()),
				option.in, option.out, option.loc.getCity(), sinceId, resultCount, from, keyword, filter, sort, isFirstMap, code, parameter);

		// The event is posted even when the search returns null, and its exception field is never
		// set here.
		HotelSearchFinishEvent event = new HotelSearchFinishEvent();
		event.hotels = hotels;
		EventBus.getDefault().post(event);

		return hotels;
	}

	/**
	 * Returns null when there is no option or no funnel map, and otherwise an object with one
	 * array of item keys per non-empty funnel. For example, two price items with keys k1 and k2
	 * give "price": [k1, k2], and an empty brand list adds no "brand" entry.
	 */
	private JSONObject convertFunnel(SearchOption option) {
		JSONObject postJSON = null;
		if(option != null && option.funnels != null) {
			postJSON = new JSONObject();
	        ArrayList<FunnelItem> items;
			for(Integer type : option.funnels.keySet()) {
				switch(type) {
				case PRICE:
					items = option.funnels.get(type);
					if(Util.getListSize(items) > 0) {
						JSONArray array = new JSONArray();
						for(FunnelItem item : items) {
							array.add(item.getKey());
						}
						postJSON.put("price", array);
					}
					break;
				case ROOMTYPE:
					items = option.funnels.get(type);
					if(Util.getListSize(items) > 0) {
						JSONArray array = new JSONArray();
						for(FunnelItem item : items) {
							array.add(item.getKey());
						}
						postJSON.put("roomType", array);
					}
					break;
				case SERVICE:
					items = option.funnels.get(type);
					if(Util.getListSize(items) > 0) {
						JSONArray array = new JSONArray();
						for(FunnelItem item : items) {
							array.add(item.getKey());
						}
						postJSON.put("service", array);
					}
					break;
				case BRAND:
					items = option.funnels.get(type);
					if(Util.getListSize(items) > 0) {
						JSONArray array = new JSONArray();
						for(FunnelItem item : items) {
							array.add(item.getKey());
						}
						postJSON.put("brand", array);
					}
					break;
				}
			}
		}
		return postJSON;
	}

    public static class HotelSearchFinishEvent {
		public Hotels hotels;
		public Exception exception;
	}

    /**
     * Null, empty and unknown labels all return SORT_DEFAULT, and each of the five known labels
     * returns its own code.
     */
    public static String convertSort(String sort) {
		if(TextUtils.isEmpty(sort)) {
			return SORT_DEFAULT;
		}

		switch(sort) {
			case "智能排序": {
				return SORT_DEFAULT;
			}
			case "距离优先": {
				return SORT_DISTANCE;
			}
			case "低价优先": {
				return SORT_PRICE_INC;
			}
			case "高价优先": {
				return SORT_PRICE_DEC;
			}
			case "好评优先": {
				return SORT_PRICE_RATE;
			}
			default: {
				return SORT_DEFAULT;
			}
		}
	}
}
