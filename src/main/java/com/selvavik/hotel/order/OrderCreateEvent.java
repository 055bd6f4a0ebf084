/*
 * Event carrying whether creating an order succeeded and the hotel id it was for.
 */
package com.selvavik.hotel.order;

/**
 * 创单成功事件
 */
public class OrderCreateEvent {
    public boolean success;
    public String hotelid;
}
