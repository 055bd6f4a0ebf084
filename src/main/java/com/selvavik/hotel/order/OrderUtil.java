/*
 * Static helpers that move data between server responses and an Order, and flatten or parse the
 * key-value form used to upload it. fillVerifyInfo and fillSuccessInfo copy fields from the verify
 * and create responses into the order, and getFormItem searches the form groups that
 * fillVerifyInfo stored. createUploadData builds an ordered NameValue list in three stages:
 * entries from the order's web order map, then fixed order fields, then rows built from the
 * order's web forms. decodeUploadData turns a URL-encoded JSON object string into a map of string
 * values.
 */
package com.selvavik.hotel.order;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderCreateInfo;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.model.OrderVerifyInfo;
import com.selvavik.hotel.protocol.NameValue;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.webhacker.TypeUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OrderUtil {

	/**
	 * Does nothing if either argument is null. Groups, service groups and coupons are copied
	 * unconditionally, but price, rank and fnPrice only when the response carries an order info
	 * block, so without one the order keeps its earlier prices.
	 */
	public static void fillVerifyInfo(Order order, OrderVerifyInfo item) {
		if (order == null) {
			return;
		}
		
		if (item == null) {
			return;
		}		
		
		order.setOrderFormItemGroups(item.getOrderFormItemGroups());
		order.setServeFormItemGroups(item.getServeFormItemGroups());
		OrderVerifyInfo.OrderInfo info = item.getOrderInfo();
		if (info != null) {
			order.setTotalPrice(info.totalPrice);
			order.setUserRank(info.userRank);
			order.setFnPrice(info.fnPrice);
		}
		order.setCoupons(item.getCoupons());

	}

	/**
	 * 获得特定表单
	 * 
	 * @param order
	 * @param formType
	 *            表单类型
	 * @return 已存在表单项，或null
	 */
	public static OrderFormItem getFormItem(Order order, String formType) {
		if (order == null) {
			return null;
		}
		ArrayList<OrderFormItem.OrderFormItemGroup> groups = order.getOrderFormItemGroups();
		if (groups != null && groups.size() > 0) {
			// Groups are scanned in list order and items within each group in order, so the first
			// item whose type matches wins. TextUtils.equals treats two nulls as equal, so a null
			// formType matches an item with a null type.
			for (OrderFormItem.OrderFormItemGroup group : groups) {
				if (group == null) {
					continue;
				}
				if (group.getItems() == null || group.getItems().size() == 0) {
					continue;
				}
				for (OrderFormItem item : group.getItems()) {
					if (TextUtils.equals(item.getType(), formType)) {
						return item;
					}
				}
			}
		}
		return null;
	}

	public static void fillSuccessInfo(Order order, OrderCreateInfo data) {
		if (order == null) {
			return;
		}

		if (data == null) {
			return;
		}

		// The out id is set twice: when basicInfo is present, its order_id overwrites the value
		// taken from getOutId here.
		order.setOutOid(data.getOutId());
		order.setOrderId(data.getInnerId());
		order.setStatus(data.getStatus());
		order.setStatusDesc(data.getStatusDesc());
		order.setPayInfo(data.getPayInfo());
		order.setAlert(data.getAlert());
		if (data.getBasicInfo() != null) {
			order.setTotalPrice(data.getBasicInfo().price_total);
			order.setUserRank(data.getBasicInfo().userrank);
			order.setOutOid(data.getBasicInfo().order_id);
			order.setBooking(data.getBasicInfo().booking);
			order.setInvoice(data.getBasicInfo().comment);
		}
	}

	/**
	 * 将订单数据转换为key-value的数据，便于上传
	 * 
	 * @param order
	 */
	public static ArrayList<NameValue> createUploadData(Order order) {
		// order must be non-null; it is dereferenced with no check. Entries from the web order map
		// come first, so a key such as "name" or "rows" can appear both from the map and from the
		// fixed fields below.
		ArrayList<NameValue> data = new ArrayList<NameValue>();

		HashMap<String, Object> orderMap = order.getWebOrderInfo();

		if (orderMap != null && orderMap.size() > 0) {
			for (Map.Entry<String, Object> info : orderMap.entrySet()) {
				if (TextUtils.isEmpty(info.getKey()) 
				        || info.getValue() == null) {
					continue;
				}

				// A "rows" value is reparsed from its string form into a JSON array. If parsing
				// fails, the entry is dropped rather than sent as raw text.
				if (TextUtils.equals("rows", info.getKey())) {
					try {
						JSONArray fixRoomAry = JSON.parseArray(info.getValue().toString());									
						data.add(new NameValue(info.getKey(), fixRoomAry));
					} catch (Exception e) {
						continue;
					}
				} else {
					data.add(new NameValue(info.getKey(), info.getValue()));
				}
			}

			// The default "rule" is derived from the hotel's group id. It is added only when the
			// map is non-empty and has no "rule" key, so a null or empty map yields no rule at
			// all.
			if (!orderMap.containsKey("rule")) {
				data.add(new NameValue("rule", TypeUtils.typeToHotelGroup(TypeUtils.hotelGroupTotype(HotelUtil
				        .getGroupId(order.getHid())))));
			}
		}

		// The fixed fields are added whether or not their values are null.
		data.add(new NameValue("name", order.getGuestName()));
		data.add(new NameValue("mobile", order.getGuestPhone()));
		data.add(new NameValue("roomcount", order.getRoomNum()));
		data.add(new NameValue("checkin", order.getCheckIn()));
		data.add(new NameValue("checkout", order.getCheckOut()));
		data.add(new NameValue("hotelid", order.getWebHotelId()));
		data.add(new NameValue("roomtype", order.getRoomType()));
		data.add(new NameValue("persons", order.getPerson()));
		data.add(new NameValue("hotelname", order.getHotelName()));
		data.add(new NameValue("roomtypename", order.getRoomTypeName()));
		data.add(new NameValue("price_total", order.getTotalPrice()));
		data.add(new NameValue("source", "Android"));
		// The user rank is sent under two keys, "session.userrank" and "userrank".
		data.add(new NameValue("session.userrank", order.getUserRank()));
		data.add(new NameValue("userrank", order.getUserRank()));
		data.add(new NameValue("order_status", order.getStatus()));
		data.add(new NameValue("guestname", order.getRealCheckName()));
		data.add(new NameValue("contactphone", order.getRealCheckPhone()));
		data.add(new NameValue("order_id", order.getOutOid()));
		data.add(new NameValue("order_status_desc", order.getStatusDesc()));
		data.add(new NameValue("hid", order.getHid()));
		data.add(new NameValue("innerId", order.getOrderId()));
		// Forms whose toJSON result is null are skipped. The "rows" entry is added only if at
		// least one form converts.
		ArrayList<OrderFormItem> orderforms = order.getWeborderForms();
		if (orderforms != null && orderforms.size() > 0) {
			JSONArray rows = new JSONArray();
			for (OrderFormItem info : orderforms) {
				JSONObject json = OrderFormItem.toJSON(info);
				if (json != null) {
					rows.add(json);
				}
			}
			if (rows.size() > 0) {
				data.add(new NameValue("rows", rows));
			}
		}

		return data;
	}

	/**
	 * Decodes the input as UTF-8, parses it as an org.json object and stores each value's
	 * toString, so numbers and nested values become text, e.g. {"roomcount":2} gives "roomcount" →
	 * "2". Returns null for empty input or for any decoding or parsing error, which is logged.
	 */
	public static HashMap<String, Object> decodeUploadData(String uploadData) {
		if (!TextUtils.isEmpty(uploadData)) {
			try {
				uploadData = URLDecoder.decode(uploadData, "utf-8");
				org.json.JSONObject json = new org.json.JSONObject(uploadData);
				Iterator<String> keys = json.keys();
				HashMap<String, Object> map = new HashMap<String, Object>(json.length());
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = json.get(key);
					map.put(key, value.toString());
				}
				return map;
			} catch (Exception e) {
				Debug.log("Order--decodeUploadData()", e.toString());
			}

		}
		return null;
	}
	
	public static final void handlPayCountDown(Order order){
	}

	
}
