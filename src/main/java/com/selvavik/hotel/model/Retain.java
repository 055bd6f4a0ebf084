/*
 * Holds booking reminder data from the server for both domestic and overseas orders: a booking
 * type, a text, a time and a button label, compared by value in equals.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

/**
 * @描述：国内外通用
 * <p/>
 * 后台返回的国内或者海外的订单提示信息  通用
 */

public class Retain implements InnModel {

    private int bookingType;
    private String retainText;
    private String retainTime;
    private String button;

    public int getBookingType() {
        return bookingType;
    }

    public void setBookingType(int bookingType) {
        this.bookingType = bookingType;
    }

    public String getRetainText() {
        return retainText;
    }

    public void setRetainText(String retainText) {
        this.retainText = retainText;
    }

    public String getRetainTime() {
        return retainTime;
    }

    public void setRetainTime(String retainTime) {
        this.retainTime = retainTime;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    /**
     * 重写这个方法判断属性是否相等
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)//如果是同一个实例化对象，就认为是true
            return true;

        if (obj instanceof Retain) {
            Retain t = (Retain) obj;
            // Two instances are equal when the booking type and all three strings match;
            // TextUtils.equals treats two nulls as equal, so objects with the same unset strings
            // still compare equal.
            if (t.getBookingType() == getBookingType()
                    && TextUtils.equals(t.getRetainTime(), getRetainTime())
                    && TextUtils.equals(t.getRetainText(), getRetainText())
                    && TextUtils.equals(t.getButton(), getButton())) {
                return true;
            }
            return false;
        }

        // Any argument that is not a Retain, null included, falls through to the inherited check,
        // which the same-instance test above has already covered.
        return super.equals(obj);
    }
}
