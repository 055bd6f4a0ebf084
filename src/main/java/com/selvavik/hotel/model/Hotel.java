/*
 * Holds one hotel's data as plain fields with getters and setters. Detail parts are kept as nested
 * types from HotelDetailResult, and labels as HotelTag lists. Besides plain access, nearly and far
 * compare two hotels by the distance field, and getGroupId derives a group id by passing the hotel
 * to HotelUtil once hid is set. No method keeps the other fields in step, so callers may fill them
 * in any order. List, map and JSON fields are stored and returned as the same object references,
 * not copies.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.HotelUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every field starts at its Java default (null, 0 or 0.0) until a setter runs, so callers must
 * allow for null strings and lists on any getter.
 */
public class Hotel extends BaseModel {

    private String logoSize;
    private String gradeDesc;
    private String goodComments;
    private String discountRate;
    private String st;
    /**
     * star is an int, while score and most other values here are strings that this class never
     * parses.
     */
    private int star;
    /**
     * tagsRight is a list separate from tags; each getter returns its own list and nothing here
     * merges the two.
     */
    private ArrayList<HotelTag> tagsRight;
    private String hid;                             //酒店编号
    private String name;                            //酒店名字
    private String shortName;                       //酒店短名字
    private String businessCircle;                  //商圈
    /**
     * minPrice and rackPrice are kept as text; no comparison or arithmetic on prices happens in
     * this class.
     */
    private String minPrice;                        //最低价格
    private String minPriceDesc;                    //最低价格文字描述
    /**
     * distance is the only value nearly and far compare. A negative value makes nearly return
     * false, and far needs it to be above zero.
     */
    private float distance;                         //就估键入位置的距离
    private String score;                           //评分
    private String logo;                            //照片链接
    private double lat;                             //纬度
    private double lnt;                             //经度
    private ArrayList<HotelTag> tags;               //标签列表
    private String brand;                           //品牌
    private int status;
    private String pt;
    private String sv;
    private int distanceType;
    /**
     * distanceFromMe is separate from distance and is not read by nearly or far, so setting it
     * alone does not change their results.
     */
    private float distanceFromMe;
    private String couponDesc;
    private String isCurRsrv;                       //是否有本地预订返
    private String hot;
    private String detailChangeTime;
    private String hotelActivityDesc;              //酒店的活动文案desc
    private String act;                             //活动类型
    private String rackPrice;                       //门市价
    private String hotelTypeName;                   //酒店类型名称
    private String miniLogoUrl;                     //白色小图标
    private String hotelGroupName;                  //酒店集团名称
    private String region;
    private String address;
    /**
     * isFavorite is an int, not a boolean; this class attaches no meaning to its values.
     */
    private int isFavorite;
    private String phone;
    private String rt;
    private String displayDesc;
    private String specialVouchers;
    private String thumbnailUrl;
    private String pc;
    private String tejiaimg_list;
    private String tejiaimg_map;
    private String nc;
    private String ncn;

    public String getLogoSize() {
        return logoSize;
    }

    public void setLogoSize(String logoSize) {
        this.logoSize = logoSize;
    }

    public String getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(String discountRate) {
        this.discountRate = discountRate;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getGradeDesc() {
        return gradeDesc;
    }

    public void setGradeDesc(String gradeDesc) {
        this.gradeDesc = gradeDesc;
    }

    public String getGoodComments() {
        return goodComments;
    }

    public void setGoodComments(String goodComments) {
        this.goodComments = goodComments;
    }

    public String getHotelActivityDesc() {
        return hotelActivityDesc;
    }

    public void setHotelActivityDesc(String hotelActivityDesc) {
        this.hotelActivityDesc = hotelActivityDesc;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public String getIsCurRsrv() {
        return isCurRsrv;
    }

    public void setIsCurRsrv(String isCurRsrv) {
        this.isCurRsrv = isCurRsrv;
    }

    public String getCouponDesc() {
        return couponDesc;
    }

    public void setCouponDesc(String couponDesc) {
        this.couponDesc = couponDesc;
    }

    public float getDistanceFromMe() {
        return distanceFromMe;
    }

    public void setDistanceFromMe(float distanceFromMe) {
        this.distanceFromMe = distanceFromMe;
    }

    public int getDistanceType() {
        return distanceType;
    }

    public void setDistanceType(int distanceType) {
        this.distanceType = distanceType;
    }

    private String distanceUorCity;

    public ArrayList<HotelDetailResult.ActivityTag> getActivityTags() {
        return activityTags;
    }

    public void setActivityTags(ArrayList<HotelDetailResult.ActivityTag> activityTags) {
        this.activityTags = activityTags;
    }

    private ArrayList<HotelDetailResult.ActivityTag> activityTags;

    /**
     * Returns the stored map itself, so entries a caller adds or removes also change this hotel's
     * roomTag.
     */
    public HashMap<String, String> getRoomTag() {
        return roomTag;
    }

    public void setRoomTag(HashMap<String, String> roomTag) {
        this.roomTag = roomTag;
    }

    private HashMap<String, String> roomTag;

    public String getSpecialVouchers() {
        return specialVouchers;
    }

    public void setSpecialVouchers(String specialVouchers) {
        this.specialVouchers = specialVouchers;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    private String buildTime;

    public String getRackPrice() {
        return rackPrice;
    }

    public void setRackPrice(String rackPrice) {
        this.rackPrice = rackPrice;
    }

    public String getHotelTypeName() {
        return hotelTypeName;
    }

    public void setHotelTypeName(String hotelTypeName) {
        this.hotelTypeName = hotelTypeName;
    }

    public String getMiniLogoUrl() {
        return miniLogoUrl;
    }

    public void setMiniLogoUrl(String miniLogoUrl) {
        this.miniLogoUrl = miniLogoUrl;
    }

    public ArrayList<HotelTag> getTagsRight() {
        return tagsRight;
    }

    public void setTagsRight(ArrayList<HotelTag> tagsRight) {
        this.tagsRight = tagsRight;
    }

    public HotelDetailResult.HotelShare getHotelShare() {
        return hotelShare;
    }

    public void setHotelShare(HotelDetailResult.HotelShare hotelShare) {
        this.hotelShare = hotelShare;
    }

    private HotelDetailResult.HotelShare hotelShare;

    public String getHotelGroupName() {
        return hotelGroupName;
    }

    public void setHotelGroupName(String hotelGroupName) {
        this.hotelGroupName = hotelGroupName;
    }

    public String getDetailChangeTime() {
        return detailChangeTime;
    }

    public void setDetailChangeTime(String detailChangeTime) {
        this.detailChangeTime = detailChangeTime;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }


    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public HotelDetailResult.HotelImg getHotelImg() {
        return hotelImg;
    }

    public void setHotelImg(HotelDetailResult.HotelImg hotelImg) {
        this.hotelImg = hotelImg;
    }

    private HotelDetailResult.HotelImg hotelImg; //酒店图片

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    public HotelDetailResult.CommentDetail getCommentDetail() {
        return commentDetail;
    }

    public void setCommentDetail(HotelDetailResult.CommentDetail commentDetail) {
        this.commentDetail = commentDetail;
    }

    private HotelDetailResult.CommentDetail commentDetail;

    public HotelDetailResult.RoomGroup getRoomGroup() {
        return roomGroup;
    }

    public void setRoomGroup(HotelDetailResult.RoomGroup roomGroup) {
        this.roomGroup = roomGroup;
    }

    private HotelDetailResult.RoomGroup roomGroup;
    public String getRt() {
        return rt;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getDistanceUorCity() {
        return distanceUorCity;
    }

    public void setDistanceUorCity(String distanceUorCity) {
        this.distanceUorCity = distanceUorCity;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it are seen by
     * every holder of this hotel.
     */
    public ArrayList<HotelTag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<HotelTag> tags) {
        this.tags = tags;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMinPriceDesc() {
        return minPriceDesc;
    }

    public void setMinPriceDesc(String minPriceDesc) {
        this.minPriceDesc = minPriceDesc;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * lat and lnt default to 0.0 when never set. That is a valid coordinate, so these getters
     * alone cannot tell an unset position from zero.
     */
    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLnt() {
        return lnt;
    }

    public void setLnt(double lnt) {
        this.lnt = lnt;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public String getTejiaimg_list() {
        return tejiaimg_list;
    }

    public void setTejiaimg_list(String tejiaimg_list) {
        this.tejiaimg_list = tejiaimg_list;
    }

    public String getTejiaimg_map() {
        return tejiaimg_map;
    }

    public void setTejiaimg_map(String tejiaimg_map) {
        this.tejiaimg_map = tejiaimg_map;
    }

    /**
     * Reports whether this hotel is strictly closer than the given one, judged by distance. A null
     * argument counts as farther, so the result is true. If either distance is negative, false is
     * returned without comparing. Example: 1.2 against 3.5 gives true, 3.5 against 1.2 gives
     * false, and 2.0 against 2.0 gives false because a tie is not closer.
     */
    public boolean nearly(Hotel hotel) {
        if (hotel == null) {
            return true;
        }
        // Zero passes this check, so a hotel at distance 0 counts as closer than any hotel with a
        // positive distance.
        if (this.distance < 0 || hotel.getDistance() < 0) {
            return false;
        }
        if (this.distance < hotel.getDistance()) {
            return true;
        }
        return false;
    }

    /**
     * Reports whether this hotel is strictly farther than the given one. Unlike nearly, a null
     * argument gives false, and both distances must be above zero rather than merely non-negative.
     * Example: 5.0 against 2.0 gives true, but 5.0 against 0 gives false because 0 fails the
     * positive check. Equal distances also give false, so nearly and far are not exact opposites.
     */
    public boolean far(Hotel hotel) {
        if (hotel == null) {
            return false;
        }
        if (this.distance > 0 && hotel.getDistance() > 0) {
            if (this.distance > hotel.getDistance()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One label for a hotel: the text in content and a colour string. Both may be null, and
     * nothing checks the colour's format.
     */
    public static class HotelTag implements InnModel {

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        private String content;

        public String getColour() {
            return colour;
        }

        public void setColour(String colour) {
            this.colour = colour;
        }

        private String colour;
    }


    /**
     * 获取酒店所在群组
     */
    public String getGroupId() {
        // Starts as null and stays null when hid is null or empty, so HotelUtil is consulted only
        // for a hotel that has an id.
        String groupId = null;
        if (!TextUtils.isEmpty(hid)) {
            // HotelUtil receives the whole hotel object rather than hid alone.
            groupId = HotelUtil.getGroupId(this);
        }
        return groupId;
    }

    public JSONObject getImCookies() {
        return imCookies;
    }

    public void setImCookies(JSONObject imcookies) {
        this.imCookies = imcookies;
    }

    /**
     * Stores the fastjson JSONObject reference as given, so later edits to that object show
     * through getImCookies.
     */
    private JSONObject imCookies;


    public String getNc() {
        return nc;
    }

    public void setNc(String nc) {
        this.nc = nc;
    }

    public String getNcn() {
        return ncn;
    }

    public void setNcn(String ncn) {
        this.ncn = ncn;
    }

    public String getDisplayDesc() {
        return displayDesc;
    }

    public void setDisplayDesc(String displayDesc) {
        this.displayDesc = displayDesc;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBusinessCircle() {
        return businessCircle;
    }

    public void setBusinessCircle(String businessCircle) {
        this.businessCircle = businessCircle;
    }
}
