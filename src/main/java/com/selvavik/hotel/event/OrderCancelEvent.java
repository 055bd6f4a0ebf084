/*
 * Carries the orderid string of one order, set by the constructor.
 */
package com.selvavik.hotel.event;

/**订单取消*/
public class OrderCancelEvent {

    public String orderid;
    public OrderCancelEvent(String orderid){
        this.orderid = orderid;
    }
}
