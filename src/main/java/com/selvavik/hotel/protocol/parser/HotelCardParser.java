/*
 * Maps a membership card response onto HotelCard field by field. Some keys are renamed on the way:
 * "name" sets the username, "mobile" the phone and "logo" the detail logo. The nested "points",
 * "cash" and "coupon" objects contribute their "count", and the coupon also supplies "url".
 * "equity" becomes a list of Equity, and "share", "high" and "corp_list" are bound to their own
 * classes.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.model.Share;
import com.selvavik.hotel.model.StarHotelCropList;

import java.util.ArrayList;

public class HotelCardParser extends AbstractJsonParser{


	@Override
	protected BaseModel parseInner(JSONObject result) throws Exception {
		HotelCard qrInfo = new HotelCard();
		if (result != null) {
			// Scalar fields use getString directly, so a literal "null" value stays "null" instead
			// of becoming the empty string that getStrInJobj would return.
			qrInfo.setBrandType(result.getString("brandType"));
			qrInfo.setBrandName(result.getString("brandName"));
			qrInfo.setShortName(result.getString("shortName"));
			qrInfo.setUsername(result.getString("name"));
			qrInfo.setPhone(result.getString("mobile"));
			qrInfo.setCardNo(result.getString("cardNo"));
			qrInfo.setCardName(result.getString("cardName"));
			qrInfo.setCardImg(result.getString("cardImg"));
			qrInfo.setMoreEquity(result.getString("moreEquity"));
			qrInfo.setBackImg(result.getString("backImg"));
			qrInfo.setDetailLogo(result.getString("logo"));
			qrInfo.setIco(result.getString("ico"));
			qrInfo.setDiscount(result.getString("discount"));
			qrInfo.setUnit(result.getString("unit"));
			qrInfo.setBackColor(result.getString("backColor"));
			JSONObject points = result.getJSONObject("points");
			// Each nested count object is optional; when it is absent, the matching field is left
			// unset.
			if(points!=null){
				qrInfo.setPoint(points.getString("count"));
			}
			JSONObject cash = result.getJSONObject("cash");
			if(cash!=null){
				qrInfo.setCash(cash.getString("count"));
			}
			JSONObject coupon = result.getJSONObject("coupon");
			if(coupon!=null){
				qrInfo.setCoupon(coupon.getString("count"));
				qrInfo.setCouponUrl(coupon.getString("url"));
			}
			// The equity list is set whenever the key holds an array, even an empty one, unlike
			// the size-checked lists in the other parsers.
			JSONArray jarr = result.getJSONArray("equity");
			if(jarr!=null){
				qrInfo.setEquities((ArrayList<HotelCard.Equity>) JSON.parseArray(jarr.toString(), HotelCard.Equity.class));
			}
			JSONObject shareObj = result.getJSONObject("share");
			qrInfo.setShare(JSON.toJavaObject(shareObj, Share.class));
			JSONObject highObj = result.getJSONObject("high");
			qrInfo.setHigh(JSON.toJavaObject(highObj,HotelCard.HighInfo.class));
			JSONObject crop_list = result.getJSONObject("corp_list");
			qrInfo.setCorp_list(JSON.toJavaObject(crop_list, StarHotelCropList.class));
		}
		return qrInfo;
	}
}
