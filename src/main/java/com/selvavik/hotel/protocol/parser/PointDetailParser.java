/*
 * Builds a PointDetailModel from a points response. The total comes from point, then one PointDate
 * is made per key of the date object, ordered by the key's numeric value with the largest first.
 * Each PointDate holds the point records listed under its key. A null input returns an empty
 * model; otherwise date is always set, possibly to an empty list.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.PointDetailModel;
import com.selvavik.hotel.utility.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class PointDetailParser extends AbstractJsonParser {

	@Override
	protected BaseModel parseInner(JSONObject jObj) throws Exception {
		PointDetailModel model = new PointDetailModel();
		if (jObj != null) {
			model.totalPoint = getIntInJobj(jObj, "point");
			ArrayList<PointDetailModel.PointDate> dates = new ArrayList<PointDetailModel.PointDate>();
			JSONObject pointDates = getjobjInJobj(jObj, "date");
			if (pointDates != null && pointDates.size() > 0) {
				Set<String> keys = pointDates.keySet();
				ArrayList<String> sorts = new ArrayList<String>(keys);
				//time排序
				Collections.sort(sorts, new Comparator<String>() {
					@Override
					public int compare(String o1, String o2) {
						try {
							Integer int1 = Integer.parseInt(o1);
							Integer int2 = Integer.parseInt(o2);
							if (int1 > int2) {
								return -1;
							} else
								return 1;
						} catch (Exception e) {
							Debug.error("Comparator", "Comparator sorting error!");
							return 0;
						}
					}
				});

				// Every key produces a PointDate, even one whose array is empty or absent, in
				// which case pointItems is an empty list.
				for (String key : sorts) {
					PointDetailModel.PointDate pDate = new PointDetailModel.PointDate();
					ArrayList<PointDetailModel.PointItem> pointItems;
					pDate.pointYear = key;
					pointItems = new ArrayList<PointDetailModel.PointItem>();
					JSONArray items = getJarrInJobj(pointDates, key);
					if (items != null && items.size() > 0) {
						for (int i = 0; i < items.size(); i++) {
							JSONObject itemJs = getJobjInJarr(items, i);
							PointDetailModel.PointItem pointItem = new PointDetailModel.PointItem();
							pointItem.charge = getStrInJobj(itemJs, "charge");
							pointItem.consume_date = getStrInJobj(itemJs, "consume_date");
							pointItem.consume_hotel = getStrInJobj(itemJs, "consume_hotel");
							pointItem.credit = getStrInJobj(itemJs, "credit");
							pointItem.point = getStrInJobj(itemJs, "point");
							pointItems.add(pointItem);
						}
					}
					pDate.pointItems = pointItems;
					dates.add(pDate);
				}
			}
			model.date = dates;
		}
		return model;
	}
}
