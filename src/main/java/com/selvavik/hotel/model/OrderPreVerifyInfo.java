/*
 * Holds a single integer needIdCard for a pre-verification result, defaulting to 0.
 */
package com.selvavik.hotel.model;

public class OrderPreVerifyInfo extends BaseModel {
    private int needIdCard;

    public int getNeedIdCard() {
        return needIdCard;
    }

    public void setNeedIdCard(int needIdCard) {
        this.needIdCard = needIdCard;
    }
}
