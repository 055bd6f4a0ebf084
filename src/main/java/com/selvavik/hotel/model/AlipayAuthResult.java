/*
 * Result of an Alipay authorization call: an int bind flag and a token string.
 */
package com.selvavik.hotel.model;

public class AlipayAuthResult extends BaseModel{

    /**
     * This is a primitive int, so an unset value reads as 0.
     */
    private int isBindAliPay;
    private String token;

    public int getIsBindAliPay() {
        return isBindAliPay;
    }

    public void setIsBindAliPay(int isBindAliPay) {
        this.isBindAliPay = isBindAliPay;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
