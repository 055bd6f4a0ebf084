/*
 * Plain payment-check result with a coupon code and value, final price and content text, plus a
 * list of CouponInfo entries.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class PayCheckResult extends BaseModel {
    public String couponCode;
    public String couponValue;
    public String finalPrice;
    public String content;
    public ArrayList<CouponInfo> coupons;

    public static class CouponInfo implements InnModel {
        public String title;
        public String ruleDesc;
        public String couponCode;
        public String couponValue;
        public String expireDate;
    }
}
