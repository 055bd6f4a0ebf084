/*
 * Holds the home-screen notice payload as public fields: a ShowModel that selects which summary to
 * show, plus lists of activities, pictures and recommendations, an optional order detail and app
 * settings. equals compares two notices only by what the selected show type displays: first the
 * showContent code, then the many-order count, the single order's id and status text, or the hotel
 * count. HpPic defines its own equality and hash from its picture and link URLs, so lists of
 * pictures can be compared by content.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 首页弹框对象 
 *
 */
public class MainNotice extends BaseModel {

	/**
	 * Codes held in ShowModel.showContent. equals matches the code against these four values to
	 * decide which nested part of ShowModel to compare.
	 */
	public static final int	 SHOWCONTENT_DEFAULT	= 0;
	public static final int	 SHOWCONTENT_MANYORDER	= 1;
	public static final int	 SHOWCONTENT_ORDER    	= 2;
	public static final int  SHOWCONTENT_HOTELCOUNT	= 3;
	
    public ShowModel show;
    public String title;
    public String backgroundUrl;
    public int orderListBadge=0;
    public ArrayList<ActItems> actList;//首页活动 
    public ArrayList<Activity> activitys;//弹框活动
    public OrderDetail orderDetail;
    public String iconUrl;
    public String tips;
    public ArrayList<HitRecommend> hitRecommend;
    public ArrayList<HpPic> hpPics;
    public AppConfig appconfig;
    public int maxRecommendNum;

    
    /**
     * Title, lists, badge and every other top-level field are ignored. For example, two notices
     * that both have showContent 1 and manyOrder.count 3 are equal even if their titles differ. An
     * unknown code such as 7 falls through to the final false. Any exception while reading nested
     * parts, such as a null manyOrder, is caught and also gives false.
     */
    @Override
    public boolean equals(Object o) {
      try {
    	  if (!(o instanceof MainNotice)) {
    		  return false;
    	  }
    	  MainNotice obj = (MainNotice) o;
    	  // A null show on either side returns false before showContent is read.
    	  if (obj.show == null || this.show == null) {
    		  return false;
    	  }
    	  int showType = obj.show.showContent;
    	  if (showType != this.show.showContent) {
    		  return false;
    	  }
    	  if (showType == SHOWCONTENT_DEFAULT) {
    		  return true;
    	  } else if (showType == SHOWCONTENT_MANYORDER) {
    		  return (obj.show.manyOrder.count == this.show.manyOrder.count);
    	  } else if (showType == SHOWCONTENT_ORDER) {
    		  // TextUtils.equals counts two null strings as equal, so two orders with no id and no
    		  // status text still match.
    		  return (TextUtils.equals(obj.show.oneOrder.getOrderId(), this.show.oneOrder.getOrderId()) &&
    	              TextUtils.equals(obj.show.oneOrder.getStatusDesc(), this.show.oneOrder.getStatusDesc()));
    	  } else if (showType == SHOWCONTENT_HOTELCOUNT) {
    		  return (obj.show.hotelCount.count == this.show.hotelCount.count);
    	  }
	} catch (Exception e) {
		return false;
	}
      return false;
    }

    /**
     * items reuses HpPic, so pictures inside a group compare by their URLs.
     */
    public static class ActItems implements InnModel{
    	public int sortno;//顺序
    	public String separator;//区分： 为空则区分， 否则为文字
    	public ArrayList<HpPic> items;
    }
    
    /**
     * All values stay raw strings; nothing here parses the check-in and check-out texts or the
     * ids.
     */
    public static class OrderDetail implements InnModel {
        public String checkin;
        public String checkout;
        public WeatherInfo weatherInfo;
        public String order_id;
        public String hotelname;
        public String address;
        public String id;
        public String msg;
    }

    /**
     * Both day limits arrive as strings, so any numeric use needs parsing first.
     */
    public static class AppConfig implements InnModel {
        public String booking_can_days;
        public String booking_max_days;
    }

    public static class WeatherInfo implements InnModel {
        public String daytemp;
        public String dayweather;
        public String nighttemp;
        public String nightweather;
    }
    
    public static class Activity implements InnModel {//首页浮动 活动
        public String title;
        public String url;
        public String subtitle;
        public String picUrl;
        
    }

    public static class HpPic implements InnModel {//首页滑动 活动
        public String picUrl;
        public String url;
        public String title;
        public String subtitle;
        public int action;

        /**
         * Only picUrl and url decide equality; title, subtitle and action are ignored. Each of the
         * two fields matches when both sides are null or when the strings are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            HpPic hpPic = (HpPic) o;
            return (picUrl != null ? picUrl.equals(hpPic.picUrl) : hpPic.picUrl == null) && (url == null ? hpPic.url == null : url.equals(hpPic.url));

        }

        /**
         * Uses the same two fields as equals, so equal pictures give equal hashes. A null field
         * adds 0: with both null the result is 31*0+0 = 0.
         */
        @Override
        public int hashCode() {
            int result = picUrl != null ? picUrl.hashCode() : 0;
            result = 31 * result + (url != null ? url.hashCode() : 0);
            return result;
        }
    }

    public static class HitRecommend implements InnModel {
        public String picUrl;
        public String title;
        public String url;
        public String subtitle;
    }

    /**
     * MainNotice.equals reads only the nested part that matches showContent, so the other two may
     * stay null without affecting it.
     */
    public static class ShowModel implements InnModel {
        public Order oneOrder;//订单详情
        public ShowContent manyOrder;//正在离店
        public ShowContent hotelCount;//旅行统计
        public int showContent;
    }

    /**
     * For the many-order and hotel-count codes, equals compares count only; the content text plays
     * no part.
     */
    public static class ShowContent implements InnModel {
        public String content;//文字内容   
        public int count;
    }


}
