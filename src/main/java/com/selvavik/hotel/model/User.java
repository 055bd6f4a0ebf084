/*
 * Model of the signed-in member and of a member card, on top of the stat and msg envelope.
 * couponsize and point are public fields, the rest are private behind getters and setters, and
 * VipRight is a nested public-field pair for each listed right. Almost every value is a string,
 * including counts, dates and progress; the three flags are ints and read as 0 when the reply
 * omits them. The class is Serializable without a declared serialVersionUID, so adding or removing
 * fields changes the computed id, and Java serialization then rejects copies written in the old
 * form.
 */
package com.selvavik.hotel.model;

import java.util.List;

/**
 * The signed-in member as /user/union/show returns it, also one member card in the user centre.
 * Preferences keeps a copy of it between runs.
 */
public class User extends BaseModel {

    /**
     * Public, unlike the fields below, so these two are read and written directly rather than
     * through accessors.
     */
    public String couponsize;                       //优惠券数量
    public String point;                            //积分
    /**
     * uid and userId are two separate strings, and nothing here keeps them equal.
     */
    private String uid;
    private String userId;
    private String name;
    private String phone;
    private String email;
    private String idcard;
    private String cardno;
    private String cardId;
    /**
     * Total as text, separate from point above; parse it before any arithmetic.
     */
    private String pointTotal;
    private String vipName;
    private String vipIconUrl;
    private String vipBgUrl;
    /**
     * Null until set. Each entry is a title and subTitle pair.
     */
    private List<VipRight> vipRights;
    private String hotel_code;
    /**
     * An int flag that is 0 when the reply omits it; is_enterprise and isUpdateUser follow the
     * same pattern.
     */
    private int canModifyHotel_code;
    private int is_enterprise;
    private int isUpdateUser;
    private String headImageUrl;
    private String title;
    private String upLevelDesc;
    private String upLevelDescColor;
    private String progressbarColor;
    private String nights;
    /**
     * Progress kept as text under the name precent, so parse it before use as a number, for
     * example "40" to 40.
     */
    private String precent;
    private String next_level_name;
    /**
     * A date as text that is never parsed here.
     */
    private String end_date;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getPointTotal() {
        return pointTotal;
    }

    public void setPointTotal(String pointTotal) {
        this.pointTotal = pointTotal;
    }

    public String getVipName() {
        return vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public String getVipIconUrl() {
        return vipIconUrl;
    }

    public void setVipIconUrl(String vipIconUrl) {
        this.vipIconUrl = vipIconUrl;
    }

    public String getVipBgUrl() {
        return vipBgUrl;
    }

    public void setVipBgUrl(String vipBgUrl) {
        this.vipBgUrl = vipBgUrl;
    }

    public List<VipRight> getVipRights() {
        return vipRights;
    }

    public void setVipRights(List<VipRight> vipRights) {
        this.vipRights = vipRights;
    }

    /**
     * The accessors keep the underscore, so the bean property name is hotel_code too. Renaming
     * them changes the name a bean mapper reads and writes.
     */
    public String getHotel_code() {
        return hotel_code;
    }

    public void setHotel_code(String hotel_code) {
        this.hotel_code = hotel_code;
    }

    public int getCanModifyHotel_code() {
        return canModifyHotel_code;
    }

    public void setCanModifyHotel_code(int canModifyHotel_code) {
        this.canModifyHotel_code = canModifyHotel_code;
    }

    public int getIs_enterprise() {
        return is_enterprise;
    }

    public void setIs_enterprise(int is_enterprise) {
        this.is_enterprise = is_enterprise;
    }

    public int getIsUpdateUser() {
        return isUpdateUser;
    }

    public void setIsUpdateUser(int isUpdateUser) {
        this.isUpdateUser = isUpdateUser;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpLevelDesc() {
        return upLevelDesc;
    }

    public void setUpLevelDesc(String upLevelDesc) {
        this.upLevelDesc = upLevelDesc;
    }

    public String getUpLevelDescColor() {
        return upLevelDescColor;
    }

    public void setUpLevelDescColor(String upLevelDescColor) {
        this.upLevelDescColor = upLevelDescColor;
    }

    public String getProgressbarColor() {
        return progressbarColor;
    }

    public void setProgressbarColor(String progressbarColor) {
        this.progressbarColor = progressbarColor;
    }

    public String getNights() {
        return nights;
    }

    public void setNights(String nights) {
        this.nights = nights;
    }

    public String getPrecent() {
        return precent;
    }

    public void setPrecent(String precent) {
        this.precent = precent;
    }

    public String getNext_level_name() {
        return next_level_name;
    }

    public void setNext_level_name(String next_level_name) {
        this.next_level_name = next_level_name;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    /**
     * Public-field pair, Serializable through InnModel so the list travels with its User.
     */
    public static class VipRight implements InnModel {
        public String title;
        public String subTitle;
    }
}
