/*
 * Column-name constants for several local SQLite tables, plus helpers that turn model objects into
 * ContentValues and cursor rows back into models. Each nested table class implements BaseColumns
 * and so has _ID. Complex fields are written as blobs with Util.serializeObj and read back with
 * Util.deserialize. The room and detail caches write only when a change time is present, and on
 * read they copy their separate columns back over the deserialized object. The hotel helper takes
 * the row id of a radius row so each cached hotel is linked to the search area it came from.
 */
package com.selvavik.hotel.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.model.StarHotelCropList;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

public class Tables {

	/**
	 * The private constructor blocks instantiation; everything is reached through static members.
	 */
	private Tables() {
	}

	/**
	 * Schema names for the table StarHotelDBUtils uses: one row per brand type with two serialized
	 * lists.
	 */
	public static final class StarHotelCropTable implements BaseColumns {
		private StarHotelCropTable() {
		}

		public static final String BRANDTYPE = "brandType";
		public static final String BINDED = "binded";
		public static final String UNBIND = "unbind";

		/**
		 * The readers look columns up by name, so the order here does not matter to them; the
		 * array is not final, and code that reassigns it changes the projection for every user.
		 */
		public static String[] COLUMNS = new String[] { _ID, BRANDTYPE, BINDED, UNBIND };

		/**
		 * A null list is left out of the values entirely: an update with these values keeps that
		 * column as it was, while an insert leaves it empty. Example: a non-null binded and a null
		 * unbind give values holding only brandType and binded.
		 */
		public static ContentValues generateContentValue(String brandType, ArrayList<StarHotelCropList.StarHotelCrop> binded,ArrayList<StarHotelCropList.StarHotelCrop> unbind) {
			ContentValues values = new ContentValues();

			values.put(BRANDTYPE, brandType);
			if (binded != null) {
				values.put(BINDED, Util.serializeObj(binded));
			}
			if (unbind != null) {
				values.put(UNBIND, Util.serializeObj(unbind));
			}
			return values;
		}
	}
     
	/**
	 * Caches one serialized RoomGroup per hotel id, with its change time and check-in and
	 * check-out dates in their own columns.
	 */
	public static class HotelRoomsTable implements BaseColumns {
		private HotelRoomsTable() {}

		public static final String ROOM_TIME="rooms_time";
		public static final String HID 		 = "hid";
		public static final String ROOM      ="rooms";
		public static final String IN        ="checkin";
		public static final String OUT       ="checkout";


	    public static String[] CACHE_COLUMNS = new String[] { _ID,HID, ROOM, ROOM_TIME, IN, OUT};

	    /**
	     * If room is null or has no change time, an empty ContentValues is returned, and the
	     * caller must treat that as nothing to store.
	     */
	    public static ContentValues generateHotelRoomsValues(String hid, HotelDetailResult.RoomGroup room) {
	        ContentValues values = new ContentValues();
	        if(room!= null && !TextUtils.isEmpty(room.getRoomStatusChangeTime())) {

	            // The whole RoomGroup goes in as a blob, and the time and dates are also written
	            // as plain columns so they can be queried without deserializing.
	            values.put(ROOM,   Util.serializeObj(room));
				values.put(ROOM_TIME, room.getRoomStatusChangeTime());
				values.put(IN, room.getCheckIn());
				values.put(OUT, room.getCheckOut());
	            values.put(HID, hid);
	        }
	        return values;
	    }
	    
	    /**
	     * The cursor must already be on a row. A null cursor gives null, and a blob that
	     * deserializes to null returns null without reading the other columns.
	     */
	    public static HotelDetailResult.RoomGroup cursorToHotelRooms(Cursor cursor){
	    	if (cursor != null) {
				HotelDetailResult.RoomGroup room =(HotelDetailResult.RoomGroup)Util.deserialize( cursor.getBlob(cursor
	                    .getColumnIndex(ROOM)));
				if (room != null) {
					// The column values overwrite the copies inside the blob, so the columns win
					// whenever the two differ.
					room.setRoomStatusChangeTime(cursor.getString(cursor
							.getColumnIndex(ROOM_TIME)));
					room.setCheckIn(cursor.getString(cursor
							.getColumnIndex(IN)));
					room.setCheckOut(cursor.getString(cursor
							.getColumnIndex(OUT)));
				}
	            return room;
	        }else{
				return null;
			}
	    }
	    
    }
	/**
	 * Caches one serialized HotelInfo per hotel id, with its detail change time kept in its own
	 * column.
	 */
	public static class HotelDetailTable implements BaseColumns{
		private HotelDetailTable() {}

		public static final String INFO_TIME="infotime";
		public static final String HID 		 = "hid";
		public static final String HOTELINFO      ="hotelinfo";


	    public static String[] CACHE_COLUMNS = new String[] { _ID,HID,HOTELINFO,INFO_TIME};

	    /**
	     * With a null info or an empty detail change time, an empty ContentValues is returned and
	     * nothing should be written.
	     */
	    public static ContentValues generateHotelDetailValues(String hid, HotelDetailResult.HotelInfo info) {
	        ContentValues values = new ContentValues();
	        if(info!= null && !TextUtils.isEmpty(info.getDetailChangeTime())) {

	            values.put(HOTELINFO,   Util.serializeObj(info));
	            values.put(INFO_TIME, info.getDetailChangeTime());
	            values.put(HID, hid);
	        }
	        return values;
	    }
	    
	    /**
	     * Same read pattern as the room cache: the blob is deserialized and INFO_TIME then
	     * replaces the change time inside it.
	     */
	    public static HotelDetailResult.HotelInfo cursorToHotelDetail(Cursor cursor){
			if (cursor != null) {
				HotelDetailResult.HotelInfo 	info =(HotelDetailResult.HotelInfo)Util.deserialize( cursor.getBlob(cursor
						.getColumnIndex(HOTELINFO)));
				if (info != null) {
					info.setDetailChangeTime(cursor.getString(cursor
							.getColumnIndex(INFO_TIME)));
				}
				return info;
			}else{
				return null;
			}
		}
	    
	}
    /**
     * Describes one cached search area: center point, radius, when it was cached, check-in date
     * and sh.
     */
    public static class RadiusTable implements BaseColumns {
        private RadiusTable() {
        }
        
        public static final String RADIUS = "radius";
        public static final String LAT = "lat";
        public static final String LNT = "lnt";
        public static final String CACHE_TIME = "cache_time";
        public static final String CHECKDATE = "check_date";
        public static final String SH = "sh";
        
        public static  String[] CACHE_COLUMNS = new String[] {
                _ID, RADIUS, LAT, LNT, CACHE_TIME, CHECKDATE, SH};
    }

	/**
	 * CACHE_TIME is the current time in milliseconds since the epoch, taken when the values are
	 * built. hotel must not be null, since every field is read from it.
	 */
	public static ContentValues generateRadiusContentValues(Hotels hotel ){
		ContentValues values = new ContentValues();
		values.put(RadiusTable.LAT, hotel.getLat());
		values.put(RadiusTable.LNT, hotel.getLnt());
		values.put(RadiusTable.RADIUS, hotel.getMr());
		values.put(RadiusTable.CACHE_TIME, System.currentTimeMillis());
		values.put(RadiusTable.CHECKDATE, hotel.getIn());
		values.put(RadiusTable.SH, hotel.getSh());
		return values;
	}

    /**
     * One row per cached hotel; RADIUS_ID points at the RadiusTable row of the search that
     * produced it.
     */
    public static class HotelTable implements BaseColumns {
        private HotelTable() {
        } 

        public static final String HOTEL_ID = "hid";
        public static final String RADIUS_ID = "radiusId";
        public static final String NAME = "name";
        public static final String GROUP = "hotelGroup";
        public static final String LAT = "latitude";
        public static final String LNT = "longtitude";
        public static final String RATE = "rate";
        
        public static final String STATUS = "status";
        public static final String MINPRICE = "minPrice";
        public static final String MINPRICE_DEC = "minpriceDec";
        public static final String SV="sv";
        public static final String ACT= "act";
        public static final String PT="pt";
        public static final String RT="rt";
        public static final String MINILOGOURL="minilogourl";
        public static final String HOTELBRAND="hotelbrand";
        public static final String RACKPRICE="rack";
		public static final String TEJIAIMG_LIST="tejiaimg_list";
		public static final String TEJIAIMG_MAP="tejiaimg_map";
    	public static final String TAGS ="tags";
    	public static final String TAGSRIGHT ="tagsRight";
		public static final String LOGO="logo";
		public static final String COUPON_DESC = "coupnDesc";//优惠券
		public static final String SPECIAL_VOUCHERS="specialVouchers";//特价房
        public static final String BUILD_TIME="buildTime";//开业时间
        public static final String ACTIVITYTAG = "activityTag";// 获取日常活动标签信息
        public static final String ROOMTAG = "roomTag";// 获取房型活动标签信息
		public static final String HOT="hot";
		public static final String ADDRESS="address";
		public static final String PC="pc";//是否是招牌酒店
		public static final String CURRENT_RESERVATION = "isCurRsrv";
		public static final String STAR="star";

		/**
		 * Holds _ID and all 32 column constants declared above, so a newly added column must also
		 * be listed here to be read back.
		 */
		public static  String[] CACHE_COLUMNS = new String[] {
                _ID, HOTEL_ID, RADIUS_ID, NAME, GROUP, ADDRESS, LAT, LNT, STATUS, MINPRICE, MINPRICE_DEC, TAGS, TAGSRIGHT, LOGO, RATE,SV,ACT,PT,RT,
                MINILOGOURL,HOTELBRAND,RACKPRICE,TEJIAIMG_LIST,TEJIAIMG_MAP,SPECIAL_VOUCHERS,BUILD_TIME,ACTIVITYTAG,ROOMTAG,
				COUPON_DESC,PC,HOT,CURRENT_RESERVATION,STAR};
    }
    /**
     * radiusId should be the row id returned when the matching radius row was inserted.
     */
    public static ContentValues generateHotelContentValues(Hotel hotel, long radiusId) {
        ContentValues values = new ContentValues();
        values.put(HotelTable.HOTEL_ID, hotel.getHid());
        values.put(HotelTable.STATUS, hotel.getStatus());
        values.put(HotelTable.NAME, hotel.getName());
        values.put(HotelTable.RADIUS_ID, radiusId);
        values.put(HotelTable.LNT, hotel.getLnt());
        values.put(HotelTable.LAT, hotel.getLat());
        
        values.put(HotelTable.MINPRICE, hotel.getMinPrice());
        values.put(HotelTable.MINPRICE_DEC, hotel.getMinPriceDesc());
        // GROUP stores getBrand, while HOTELBRAND stores getHotelTypeName; the column names do not
        // match the getters, so follow this mapping when reading.
        values.put(HotelTable.GROUP, hotel.getBrand());
        // The four tag fields are stored as serialized blobs; every other field is stored as a
        // plain value.
        values.put(HotelTable.TAGS, Util.serializeObj(hotel.getTags()));
		values.put(HotelTable.TAGSRIGHT, Util.serializeObj(hotel.getTagsRight()));
        values.put(HotelTable.ACTIVITYTAG,Util.serializeObj(hotel.getActivityTags()));
        values.put(HotelTable.ROOMTAG,Util.serializeObj(hotel.getRoomTag()));
		values.put(HotelTable.LOGO, hotel.getLogo());
        // The RATE column holds the hotel's score.
        values.put(HotelTable.RATE, hotel.getScore());
        values.put(HotelTable.SV,hotel.getSv());
        values.put(HotelTable.ACT,hotel.getAct());
        values.put(HotelTable.PT,hotel.getPt());
        values.put(HotelTable.RT,hotel.getRt());
        values.put(HotelTable.MINILOGOURL,hotel.getMiniLogoUrl());
        values.put(HotelTable.HOTELBRAND,hotel.getHotelTypeName());
        values.put(HotelTable.RACKPRICE,hotel.getRackPrice());
		values.put(HotelTable.TEJIAIMG_LIST,hotel.getTejiaimg_list());
		values.put(HotelTable.TEJIAIMG_MAP,hotel.getTejiaimg_map());
		values.put(HotelTable.COUPON_DESC, hotel.getCouponDesc());
        values.put(HotelTable.SPECIAL_VOUCHERS, hotel.getSpecialVouchers());
        values.put(HotelTable.BUILD_TIME, hotel.getBuildTime());
        values.put(HotelTable.PC, hotel.getPc());
		values.put(HotelTable.HOT,hotel.getHot());
        values.put(HotelTable.CURRENT_RESERVATION,hotel.getIsCurRsrv());
		// ADDRESS is in CACHE_COLUMNS but is never set here, so rows inserted from these values
		// leave it at the column default.
		values.put(HotelTable.STAR,hotel.getStar());
        return values;
    }
	/**
	 * Column names only; the fields are not final, so any code can reassign them.
	 */
	public static class AdwordsHistoryTable implements BaseColumns {
		public static String TIME_STAMP="timeStamp";
		public static String LOCATION="location";
		public static String LATITUDE ="latitude";
		public static String LONGITUDE ="longitude";
		public static String HID="hid";
		public static String SITENAME ="sitename" ;
		public static String CITY ="city" ;
		public static String TYPE = "type";
		public static String TAG = "tag";
		public static String ICON = "icon";
	}
	public static class CityTable implements BaseColumns {
		public static String CITY_NAME = "cityName";
		public static String HEADER = "header";
		public static String CITYCODE = "citycode";
		public static String LATITUDE = "latitude";
		public static String IS_PROV_Capital = "isProvCapital";
		public static String PY_SAMPLE = "PY_Sample";
		public static String LONGITUDE = "longitude";
		public static String CITY_NAME_PY = "cityNamePY";
	}
	
	/**
	 * Columns for customer-service messages, plus the two-way mapping between a row and
	 * ConsumerServiceMsgModel.
	 */
	public static class ConsumerServiceTable implements BaseColumns{
		private ConsumerServiceTable() {}
		
		public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_ID = "msg_id";
		public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_TYPE = "msg_type";
		public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_CONTENT = "msg_content";
		public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_THUMB = "msg_thumb";
		public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_IMGURL = "msg_imgurl";
		public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_TITLE = "msg_title";
		public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_IMGSIZE = "msg_imgsize";
		// 发送状态
		public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_IS_SENDED = "msg_is_sended";
		// 读取状态
		public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_IS_READED = "msg_is_readed";
		// 连接
		public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_LINK = "msg_link";
		// 发消息的时间
		public static final String CONSUMER_SERVICE_CENTER_MSG_FIELD_SEND_TIME = "msg_send_time";

		
		/**
		 * _id is read by position 0, so the query's projection must put _id first; every other
		 * column is found by name and must be present in the cursor.
		 */
		public static ConsumerServiceMsgModel cursor2Csmm(Cursor cursor){
			ConsumerServiceMsgModel csmm = new ConsumerServiceMsgModel();
			int _id = cursor.getInt(0);
			csmm.set_id(_id);
			String msgid = cursor.getString(cursor.getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_ID));
			csmm.setMsgid(msgid);
			String msgtype = cursor.getString(cursor.getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_TYPE));
			csmm.setMsgtype(msgtype);
			String text = cursor.getString(cursor.getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_CONTENT));
			csmm.setText(text);
			String thumb = cursor.getString(cursor.getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_THUMB));
			csmm.setThumb(thumb);
			String imgurl = cursor.getString(cursor.getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_IMGURL));
			csmm.setImgurl(imgurl);
			// 发送状态
			int isSended = cursor.getInt(cursor.getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_IS_SENDED));
			csmm.setIsSended(isSended);
			// 读取状态
			int isReaded = cursor.getInt(cursor.getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_IS_READED));
			csmm.setIsReaded(isReaded);
			// 连接
			String link = cursor.getString(cursor.getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_LINK));
			csmm.setLink(link);
			// 发消息的时间
			String sendTime = cursor.getString(cursor.getColumnIndex(CONSUMER_SERVICE_CENTER_MSG_FIELD_SEND_TIME));
			csmm.setSendTime(sendTime);
			return csmm;
		}
		
		/**
		 * _id is not put, so inserting these values makes a new row with a fresh id; for an
		 * update, the row must be chosen by a where clause.
		 */
		public static ContentValues createContentValue(ConsumerServiceMsgModel model){
			ContentValues values = new ContentValues();
			values.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_ID, model.getMsgid());
			values.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_TYPE, model.getMsgtype());
			values.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_CONTENT, model.getText());
			values.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_THUMB, model.getThumb());
			values.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_IMGURL, model.getImgurl());
			values.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_IS_SENDED, model.getIsSended());
			values.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_IS_READED, model.getIsReaded());
			values.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_LINK, model.getLink());
			values.put(CONSUMER_SERVICE_CENTER_MSG_FIELD_SEND_TIME, model.getSendTime());
			return values;
		}
	}
}
