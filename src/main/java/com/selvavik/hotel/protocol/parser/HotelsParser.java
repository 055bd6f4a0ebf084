/*
 * Builds a Hotels result from a hotel-list JSON response. Top-level search values are read first,
 * then the optional city, uicontrol and ab blocks, then each entry of the hls array becomes a
 * Hotel with its left and right tag lists and its imcookies object. All reads go through the
 * getStrInJobj, getJarrInJobj, getjobjInJobj, getJobjInJarr and getIntInJobj helpers of
 * AbstractJsonParser. A null input yields an empty Hotels rather than null, and each optional
 * block stays unset when it is absent.
 */
package com.selvavik.hotel.protocol.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;

import java.util.ArrayList;

/**
 * 酒店列表
 * 
 */
public class HotelsParser extends AbstractJsonParser {

	@Override
	protected BaseModel parseInner(JSONObject jObj) throws Exception {
		Hotels hotels = new Hotels();
		if (jObj != null) {
			// Double.valueOf throws on any string that is not a number, so mr, lat and lnt must
			// each hold numeric text or the whole parse fails with that exception.
			hotels.setMr(Double.valueOf(getStrInJobj(jObj, "mr")));
			hotels.setLat(Double.valueOf(getStrInJobj(jObj, "lat")));
			hotels.setLnt(Double.valueOf(getStrInJobj(jObj, "lnt")));
			hotels.setIn(getStrInJobj(jObj, "in"));
			hotels.setOut(getStrInJobj(jObj, "out"));
			hotels.setSh(getStrInJobj(jObj, "sh"));
			String sinceId = getStrInJobj(jObj, "sinceId");
			hotels.setSinceId(sinceId);
			hotels.setHotelTotalNum(getStrInJobj(jObj, "total")); //总数
			hotels.setMapMsg(getStrInJobj(jObj, "mapMsg"));
			hotels.setPrompt(getStrInJobj(jObj, "prompt"));
			// The logos are appended to the list that getCityLogos returns, so that getter must
			// give a non-null list; an absent or empty array adds nothing.
			JSONArray jarr = getJarrInJobj(jObj, "cityLogos");
			if (jarr != null && jarr.size() > 0) {
				int size = jarr.size();
				for (int i = 0; i < size; i++) {
					hotels.getCityLogos().add(jarr.getString(i));
				}
			}
			JSONObject cityJobj = getjobjInJobj(jObj, "city");	//城市信息
			if (cityJobj != null) {
				City city = new City();
				city.cityName = getStrInJobj(cityJobj, "name");
				city.latitude = getStrInJobj(cityJobj, "lat");
				city.longitude = getStrInJobj(cityJobj, "lnt");
				hotels.setCity(city);
			}
			JSONObject hotelJobj = getjobjInJobj(jObj, "uicontrol");	//搜索栏文字信息
			if (hotelJobj != null) {
				Hotels.UIControl control = new Hotels.UIControl();
				control.setTitle(getStrInJobj(hotelJobj, "title"));
				control.setHint(getStrInJobj(hotelJobj, "hint"));
				// Each flag is true only for the exact text "1"; "0", "true", empty text or a
				// missing key all give false.
				control.setShowSearchBox("1".equals(getStrInJobj(hotelJobj, "searchbox")));
				control.setShowDistance("1".equals(getStrInJobj(hotelJobj, "distance")));
				hotels.setUicontrol(control);
			}
			JSONObject abJobj = getjobjInJobj(jObj, "ab");
			if(abJobj!=null)
			{
				Hotels.Ad ad=new Hotels.Ad();
				ad.setTitle(getStrInJobj(abJobj, "title"));
				ad.setLogo(getStrInJobj(abJobj, "logo"));
				ad.setLink(getStrInJobj(abJobj, "link"));
				ad.setHint(getStrInJobj(abJobj, "hint"));
				// The keys hintcoulor and colour are read exactly as spelled here, so the response
				// must use those spellings.
				ad.setHintColor(getStrInJobj(abJobj, "hintcoulor"));
				ad.setColor(getStrInJobj(abJobj, "colour"));
				hotels.setAd(ad);
			}
			jarr = getJarrInJobj(jObj, "hls");
			if (jarr != null && jarr.size() > 0) {
				int size = jarr.size();
				// The list is sized to the array, but null entries are skipped, so it can end up
				// shorter than size.
				ArrayList<Hotel> hotelList = new ArrayList<Hotel>(size);
				for (int i = 0; i < size; i++) {
					JSONObject objInJarr = getJobjInJarr(jarr, i);
					if (objInJarr != null) {
						Hotel hotel = new Hotel();
						hotel.setHid(getStrInJobj(objInJarr, "hid"));
						hotel.setName(getStrInJobj(objInJarr, "na"));
						// Double.parseDouble throws on a non-numeric la or ln, and that aborts the
						// whole list, not just this hotel.
						hotel.setLat(Double.parseDouble(getStrInJobj(objInJarr, "la")));
						hotel.setLnt(Double.parseDouble(getStrInJobj(objInJarr, "ln")));
						hotel.setMinPriceDesc(getStrInJobj(objInJarr, "mpd"));//最低价描述
						hotel.setMinPrice(getStrInJobj(objInJarr, "mp"));
						hotel.setLogo(getStrInJobj(objInJarr, "lg"));
						hotel.setSv(getStrInJobj(objInJarr, "sv"));
						hotel.setBrand(getStrInJobj(objInJarr, "hp"));
						hotel.setPt(getStrInJobj(objInJarr, "pt"));
						hotel.setScore(getStrInJobj(objInJarr, "score"));
						hotel.setNc(getStrInJobj(objInJarr, "nc"));
						hotel.setNcn(getStrInJobj(objInJarr, "ncn"));
						String st = getStrInJobj(objInJarr, "st");
						// Status is set only when st has text, so an empty st leaves the Hotel's
						// default status; a non-numeric st makes Integer.valueOf throw.
						if(!TextUtils.isEmpty(st))
							hotel.setStatus(Integer.valueOf(st));					
						hotel.setRt(getStrInJobj(objInJarr, "rt"));
						hotel.setAct(getStrInJobj(objInJarr, "act"));
						hotel.setStar(getIntInJobj(objInJarr, "star"));
						hotel.setPc(getStrInJobj(objInJarr, "pc"));
						hotel.setHot(getStrInJobj(objInJarr, "hot"));
						hotel.setIsCurRsrv(getStrInJobj(objInJarr, "isCurRsrv"));
						hotel.setCouponDesc(getStrInJobj(objInJarr, "couponDesc"));
						hotel.setHotelTypeName(getStrInJobj(objInJarr, "hotelTypeName"));
						hotel.setMiniLogoUrl(getStrInJobj(objInJarr, "miniLogoUrl"));
						hotel.setDisplayDesc(getStrInJobj(objInJarr, "displayDesc"));
						hotel.setBusinessCircle(getStrInJobj(objInJarr, "businessCircle"));
						hotel.setThumbnailUrl(getStrInJobj(objInJarr, "thumbnailUrl"));
						hotel.setGradeDesc(getStrInJobj(objInJarr, "gradeDesc"));
						hotel.setHotelActivityDesc(getStrInJobj(objInJarr, "hotelActivityDesc"));
						hotel.setGoodComments(getStrInJobj(objInJarr, "goodComments"));
						// The same st text is also kept as a raw string, alongside the integer
						// status set above.
						hotel.setSt(getStrInJobj(objInJarr, "st"));
						hotel.setDiscountRate(getStrInJobj(objInJarr, "discountRate"));
						hotel.setLogoSize(getStrInJobj(objInJarr, "logoSize"));
						hotel.setRackPrice(getStrInJobj(objInJarr, "rack"));
						hotel.setTejiaimg_list(getStrInJobj(objInJarr, "leftTopIcon"));
						hotel.setTejiaimg_map(getStrInJobj(objInJarr, "tejiaimg_map"));
						
						// Left tags (tags) and right tags (tagsRight) are built by the same loop.
						// Null entries are dropped, and when the array is absent or empty the
						// setter is not called at all.
						JSONArray tagsJsonArr = getJarrInJobj(objInJarr, "tags");
						//设置酒店左标签
						if(tagsJsonArr!=null&&tagsJsonArr.size()>0){
							int tagsSize = tagsJsonArr.size();
							ArrayList<Hotel.HotelTag>  tagslList = new ArrayList<Hotel.HotelTag>(tagsSize);
							for(int j=0;j<tagsSize;j++){
								JSONObject tagsJson = getJobjInJarr(tagsJsonArr, j);
								if(tagsJson!=null){
									Hotel.HotelTag tag = new Hotel.HotelTag();
									tag.setColour(getStrInJobj(tagsJson, "colour"));
									tag.setContent(getStrInJobj(tagsJson, "content"));
									tagslList.add(tag);
								}
							}
							hotel.setTags(tagslList);
						}
						//设置酒店右标签
						JSONArray rightTagsJsonArr = getJarrInJobj(objInJarr, "tagsRight");
						if(rightTagsJsonArr!=null&&rightTagsJsonArr.size()>0){
							int tagsSize = rightTagsJsonArr.size();
							ArrayList<Hotel.HotelTag>  tagslList = new ArrayList<Hotel.HotelTag>(tagsSize);
							for(int j=0;j<tagsSize;j++){
								JSONObject tagsJson = getJobjInJarr(rightTagsJsonArr, j);
								if(tagsJson!=null){
									Hotel.HotelTag tag = new Hotel.HotelTag();
									tag.setColour(getStrInJobj(tagsJson, "colour"));
									tag.setContent(getStrInJobj(tagsJson, "content"));
									tagslList.add(tag);
								}
							}
							hotel.setTagsRight(tagslList);
						}
						// Adding the hotel before its imcookies are set still works, because the
						// list holds the same object that the next lines update.
						hotelList.add(hotel);
						//设置imCookies
						JSONObject imJson = getjobjInJobj(objInJarr, "imcookies");
						hotel.setImCookies(imJson);
					}
				}
				// setHotels is reached only when hls has entries; otherwise Hotels keeps whatever
				// list it was created with.
				hotels.setHotels(hotelList);

			}
		}
		return hotels;
	}
}
