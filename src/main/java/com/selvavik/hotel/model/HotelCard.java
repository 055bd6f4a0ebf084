/*
 * Holds a hotel membership card's display and binding data, with small nested types for child
 * brands, bind parameters, equities and credit info. fillStatus merges another card into this one
 * field by field: some values only fill gaps, others are always overwritten. removeNotice drops
 * entries from the notify_items list in place. After fillStatus, the child and notify lists are
 * shared with the source card, so removing a notice from one card removes it from the other as
 * well.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class HotelCard extends BaseModel {

    private String hint;//提示语
    /**
     * fillStatus copies status from the other card unconditionally, so the source card's value
     * always wins.
     */
    private int status;//0 静默期,1,2,可绑定,3成功,4信息失败
    private String nobind_desc;//未绑定描述
    private String bind_desc;//已绑定描述
    private String ico;

    private String cardNo;
    private String cardName;

    private String discount;//折扣数字
    private String unit;//折扣单位

    private String un;//会员名
    private String pd;

    /**
     * bind defaults to false and fillStatus does not touch it, so a merge leaves the flag as it
     * was.
     */
    private boolean bind;

    private String brandType;
    private String brandName;
    private String backImg;//背景图

    /**
     * Apart from its setter, only fillStatus writes this field, and it stores this card's backImg
     * from before the merge.
     */
    private String hoteldetailBackimg;
    private String phone;
    private String username;

    private ArrayList<Equity> equities;

    private String moreEquity;      //高会详情更多权益链接

    private String coupon;          //优惠券
    private String cash;            //返现
    private String point;           //积分
    private String cardImg;         //卡片图片
    private ArrayList<ChildBrand> child_items;

    private String couponUrl;//专属券链接

    private String backColor;//背景颜色

    private String logo;//卡片logo

    /**
     * This is the list removeNotice edits in place; it stays null until set.
     */
    private ArrayList<PullModel> notify_items;

    private String detailLogo;

    private BindParam bind_params;

    private String logos;//未绑定logo

    /**
     * fillStatus replaces backImg2 only when the source card has a non-empty value.
     */
    public String getBackImg2() {
        return backImg2;
    }

    private String backImg2;
    private String shortName;
    private Share share;
    private StarHotelCropList corp_list;//高端卡

    public HighInfo getHigh() {
        return high;
    }

    public void setHigh(HighInfo high) {
        this.high = high;
    }

    private HighInfo high;

    public StarHotelCropList getCorp_list() {
        return corp_list;
    }

    public void setCorp_list(StarHotelCropList corp_list) {
        this.corp_list = corp_list;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setBackImg2(String backImg2) {
        this.backImg2 = backImg2;
    }

    public String getLogos() {
        return logos;
    }

    public void setLogos(String logos) {
        this.logos = logos;
    }

    public BindParam getBind_params() {
        return bind_params;
    }

    public void setBind_params(BindParam bind_params) {
        this.bind_params = bind_params;
    }

    public String getDetailLogo() {
        return detailLogo;
    }

    public void setDetailLogo(String detailLogo) {
        this.detailLogo = detailLogo;
    }

    public ArrayList<PullModel> getNotify_items() {
        return notify_items;
    }

    public void setNotify_items(ArrayList<PullModel> notify_items) {
        this.notify_items = notify_items;
    }

    public String getHoteldetailBackimg() {
        return hoteldetailBackimg;
    }

    public void setHoteldetailBackimg(String hoteldetailBackimg) {
        this.hoteldetailBackimg = hoteldetailBackimg;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackColor() {

        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    public ArrayList<ChildBrand> getChild_items() {
        return child_items;
    }

    public void setChild_items(ArrayList<ChildBrand> child_items) {
        this.child_items = child_items;
    }

    public String getCardImg() {
        return cardImg;
    }

    public void setCardImg(String cardImg) {
        this.cardImg = cardImg;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String  point) {
        this.point = point;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getMoreEquity() {
        return moreEquity;
    }

    public void setMoreEquity(String moreEquity) {
        this.moreEquity = moreEquity;
    }

    public ArrayList<Equity> getEquities() {
        return equities;
    }

    public void setEquities(ArrayList<Equity> equities) {
        this.equities = equities;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    public String getBackImg() {
        return backImg;
    }

    public void setBackImg(String backImg) {
        this.backImg = backImg;
    }


    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public String getBrandType() {
        return brandType;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getNobind_desc() {
        return nobind_desc;
    }

    public void setNobind_desc(String nobind_desc) {
        this.nobind_desc = nobind_desc;
    }

    public String getBind_desc() {
        return bind_desc;
    }

    public void setBind_desc(String bind_desc) {
        this.bind_desc = bind_desc;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUn() {
        return un;
    }

    public void setUn(String un) {
        this.un = un;
    }

    public String getPd() {
        return pd;
    }

    public void setPd(String pd) {
        this.pd = pd;
    }

    /**
     * Merges values from card into this card. card must not be null, because its getters are
     * called without a check. The text fields bind_desc, nobind_desc, discount and unit are taken
     * from card only when this card's own value is null or empty, so existing text is kept.
     * Example: a discount of "" here and "8" in card gives "8", while a discount of "9" here stays
     * "9".
     */
    public void fillStatus(HotelCard card) {
        if (TextUtils.isEmpty(getBind_desc())) {
            setBind_desc(card.getBind_desc());
        }
        if (TextUtils.isEmpty(getNobind_desc())) {
            setNobind_desc(card.getNobind_desc());
        }

        if (TextUtils.isEmpty(getDiscount())) {
            setDiscount(card.getDiscount());
        }

        if (TextUtils.isEmpty(getUnit())) {
            setUnit(card.getUnit());
        }

        // Images follow the reverse rule: backImg2 and backImg are overwritten only when card
        // supplies a non-empty value, so an empty source never blanks them.
        if (!TextUtils.isEmpty(card.getBackImg2())) {
            setBackImg2(card.getBackImg2());
        }

        // logo, logos and ico are copied whatever their value, so a null in card clears this
        // card's value.
        setLogo(card.getLogo());
        setLogos(card.getLogos());

        setIco(card.getIco());

        // This must run before backImg is replaced below. It saves this card's previous backImg
        // into hoteldetailBackimg; placed after the next step, it would save card's image instead.
        setHoteldetailBackimg(getBackImg());

        if (!TextUtils.isEmpty(card.getBackImg())) {
            setBackImg(card.getBackImg());
        }

        // status and hint are taken from card unconditionally, even when null or zero.
        setStatus(card.getStatus());

        setHint(card.getHint());

        // These assign card's list objects, not copies, so both cards then share the same child
        // and notify lists.
        setChild_items(card.getChild_items());
        setNotify_items(card.getNotify_items());

    }

    /**
     * Deletes every notice whose subject equals the given one, duplicates included, from the
     * stored list in place. A null or empty subject does nothing.
     */
    public void removeNotice(String subject) {
        if (TextUtils.isEmpty(subject)) {
            return;
        }
        // The loop runs only when Util.getListSize reports at least one item.
        if (Util.getListSize(getNotify_items()) > 0) {
            // Removal goes through the iterator, because removing from the list inside a for-each
            // loop would throw ConcurrentModificationException.
            for (Iterator<PullModel> iterator = getNotify_items().iterator(); iterator.hasNext(); ) {
                PullModel model = iterator.next();
                // TextUtils.equals is null-safe, so a notice with a null subject never matches the
                // non-empty subject checked here.
                if (TextUtils.equals(model.getSubject(), subject)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * A sub-brand entry holding a name and an icon string.
     */
    public static class ChildBrand implements InnModel {
        private String name;
        private String ico;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIco() {
            return ico;
        }

        public void setIco(String ico) {
            this.ico = ico;
        }
    }

    /**
     * A type and url pair; nothing in this class checks or uses them.
     */
    public static class BindParam implements InnModel {
        private String type;
        private String url;



        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * An equity with a title and a list of info lines; the getter returns the stored list itself.
     */
    public static class Equity implements InnModel {
        private String title;
        private ArrayList<String> info;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ArrayList<String> getInfo() {
            return info;
        }

        public void setInfo(ArrayList<String> info) {
            this.info = info;
        }
    }

    /**
     * HighInfo and CreditInfo expose public fields with no accessors, unlike the rest of this
     * class.
     */
    public static class HighInfo implements InnModel{
        public CreditInfo credit_info;
    }

    public static class CreditInfo implements InnModel {
        public String nobind_desc;
        public String url;
    }
}
