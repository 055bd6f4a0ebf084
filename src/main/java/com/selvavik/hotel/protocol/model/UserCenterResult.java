/*
 * Holds the personal center answer in one object, so the screen is drawn the same way whether the
 * answer is fresh or read back from the device. user is a public field, while the other values sit
 * behind getters and setters. Both kinds are filled from the answer.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InnModel;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.model.UserCenterItem;

import java.util.ArrayList;

/**
 * 个人中心: the signed-in user, the grid items, the user's member cards, the banner ads and the
 * sign-in page address. Cached on the device as a serialized object.
 */
public class UserCenterResult extends BaseModel {

    /**
     * Public, unlike the other values, so it is read and replaced directly.
     */
    public User user;
    /**
     * Kept as the answer's string; nothing here turns it into a boolean.
     */
    private String isShowWxLogin;
    private String signUrl;
    private ArrayList<UserCenterItem> items;
    /**
     * Member cards reuse the User type, one entry per card.
     */
    private ArrayList<User> cards;
    private ArrayList<Ad> ads;

    public String getIsShowWxLogin() {
        return isShowWxLogin;
    }

    public void setIsShowWxLogin(String isShowWxLogin) {
        this.isShowWxLogin = isShowWxLogin;
    }

    public String getSignUrl() {
        return signUrl;
    }

    public void setSignUrl(String signUrl) {
        this.signUrl = signUrl;
    }

    public ArrayList<UserCenterItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<UserCenterItem> items) {
        this.items = items;
    }

    public ArrayList<User> getCards() {
        return cards;
    }

    public void setCards(ArrayList<User> cards) {
        this.cards = cards;
    }

    public ArrayList<Ad> getAds() {
        return ads;
    }

    public void setAds(ArrayList<Ad> ads) {
        this.ads = ads;
    }

    /**
     * 广告位: needLogin 1 asks for a signed-in user before redirectUrl opens.
     */
    public static class Ad implements InnModel {
        public String imageUrl;
        public String redirectUrl;
        /**
         * An int, so an ad whose answer has no needLogin reads 0 rather than 1.
         */
        public int needLogin;
    }
}
