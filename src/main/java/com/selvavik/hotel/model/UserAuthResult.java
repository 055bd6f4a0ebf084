/*
 * Reply to the sign-in calls, adding token, uid and openId to the stat and msg envelope. openId
 * stays null when the reply does not include it.
 */
package com.selvavik.hotel.model;

/**
 * Answer of the device, phone and WeChat sign-in calls: the session token and uid, and the
 * WeChat openId when the phone still has to be bound.
 */
public class UserAuthResult extends BaseModel {

    private String token;
    /**
     * Separate from User's uid; nothing here copies one into the other.
     */
    private String uid;
    private String openId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
