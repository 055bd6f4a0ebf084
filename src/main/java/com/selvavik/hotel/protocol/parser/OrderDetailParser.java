/*
 * Assembles one Order from an order-detail response in three passes. orderStatus gives the status,
 * text and colour; basicInfo gives identifiers, hotel, stay and price data plus several nested
 * objects bound by fastjson; data is copied into a raw map kept as webOrderInfo, from which a few
 * fields are picked out. Groups and tags are attached last. Each section is optional and its
 * setters are skipped when it is missing, and a null input returns an empty Order.
 */
package com.selvavik.hotel.protocol.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderComment;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.model.Share;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 抽取的订单详情的解析器
 * 
 */
public class OrderDetailParser extends AbstractJsonParser {

	@Override
	protected BaseModel parseInner(JSONObject jsonObj) throws Exception {
		Order result = new Order();
		if (null != jsonObj) {
			// bookingType is read from the top level, not from basicInfo, and getIntValue gives 0
			// when it is missing.
			result.setBookingType(jsonObj.getIntValue("bookingType"));
			result.setOrderDetailTips(jsonObj.getString("tips"));
			JSONObject orderStatusObject = jsonObj.getJSONObject("orderStatus");
			if (null != orderStatusObject) {
				// 订单状态
				result.setStatus(orderStatusObject.getIntValue("status"));
				result.setStatusDesc(orderStatusObject.getString("statusDesc"));
				result.setTips(orderStatusObject.getString("tips"));
				result.setHeadColor(orderStatusObject.getString("color"));
				result.setRefundForbidden(orderStatusObject
						.getString("refundForbidden"));
			}
			JSONObject baseObject = jsonObj.getJSONObject("basicInfo");
			if (null != baseObject) {
				// 基本信息
				result.setOrderId(baseObject.getString("innerId"));
				result.setOutOid(baseObject.getString("outid"));
				result.setHid(baseObject.getString("hid"));
				result.setHotelBrand(baseObject.getString("hotelPrefix"));
				result.setIsFrontChooseRoom(baseObject.getString("isFrontChooseRoom"));
				result.setHotelName(baseObject.getString("hotelName"));
				result.setRoomTypeName(baseObject.getString("roomName"));
				result.setHotelAddress(baseObject.getString("hotelAddress"));
				result.setHotelTel(baseObject.getString("hotelTel"));
				result.setLat(baseObject.getDouble("lat"));
				result.setLnt(baseObject.getDouble("lnt"));
				result.setCheckIn(baseObject.getString("checkIn"));
				result.setCheckOut(baseObject.getString("checkOut"));
				result.setTotalPrice(baseObject.getString("totalPrice"));
				result.setPayMode(baseObject.getString("payMode"));
				result.setRoomNum(baseObject.getIntValue("roomNum"));
				result.setCreateTime(baseObject.getString("createTime"));
				// comment and roomNo are both bound to OrderComment, so they share that class's
				// field layout.
				result.setComments(JSON.toJavaObject(
						baseObject.getJSONObject("comment"), OrderComment.class));
				result.setChooseRoom(JSON.toJavaObject(
						baseObject.getJSONObject("roomNo"), OrderComment.class));
				// channelName and userRank come from the top-level object even inside this block,
				// so they are picked up only when basicInfo exists.
				result.setChannelDesc(jsonObj.getString("channelName"));
				result.setUserRank(jsonObj.getString("userRank"));
				result.setBookingType(jsonObj.getIntValue("bookingType"));
				result.setPayInfo(JSON.toJavaObject(
						baseObject.getJSONObject("payInfo"), Order.PayInfo.class));
				result.setUserRank(baseObject.getString("userRank"));
				result.setShare(JSON.toJavaObject(baseObject.getJSONObject("share"), Share.class));
				result.setBooking(JSON.toJavaObject(
						baseObject.getJSONObject("booking"), Order.Booking.class));
				result.setDiscountRate(baseObject.getString("discountRate"));
			}
			JSONObject dataObject = jsonObj.getJSONObject("data");
			if (null != dataObject) {
				// data is copied unchanged into an untyped map, which is stored whole as
				// webOrderInfo after the known keys are read out of it.
				HashMap webOrderInfo = new HashMap(
						dataObject.size());
				webOrderInfo.putAll(dataObject);
				if (webOrderInfo.containsKey("roomtype"))
					result.setRoomType(webOrderInfo.get("roomtype").toString());
				
				if (webOrderInfo.containsKey("hotelid"))
					result.setWebHotelId(webOrderInfo.get("hotelid").toString());
				
				// session.userrank from data is only a fallback, used when the rank set earlier is
				// empty or was never set.
				if (TextUtils.isEmpty(result.getUserRank()) && webOrderInfo.containsKey("session.userrank"))
					result.setUserRank(webOrderInfo.get("session.userrank").toString());
				// A roomcount that is not an integer is ignored and the roomNum from basicInfo is
				// kept; for example "2" sets 2, while "two" leaves the earlier value.
				if (webOrderInfo.containsKey("roomcount")) {
					try {
						result.setRoomNum(Integer.parseInt(webOrderInfo
								.get("roomcount").toString()));
					} catch (Exception e) {
					}
				}
				if (webOrderInfo.containsKey("tel400"))
					result.setTel400(webOrderInfo.get("tel400").toString());
				
				result.setWebOrderInfo(webOrderInfo);
			}
			// groups is passed without a null check, so parseGroupArray receives null when the key
			// is missing.
			result.setOrderFormItemGroups(OrderFormItem.OrderFormItemGroup.parseGroupArray(jsonObj
					.getJSONArray("groups")));
			// Tags are turned back into JSON text and bound to Order.Tag; the cast assumes
			// fastjson returns an ArrayList.
			if (null != jsonObj.getJSONArray("tags"))
				result.setTags((ArrayList<Order.Tag>) JSON.parseArray(jsonObj.getJSONArray("tags").toString(), Order.Tag.class));
		}
        return result;
	}
}
