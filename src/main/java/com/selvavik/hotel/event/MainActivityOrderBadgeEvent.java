/*
 * Carries an order badge count; the only constructor always overwrites the field's 0 default.
 */
package com.selvavik.hotel.event;

/**
 * 更新订单数量
 */
public class MainActivityOrderBadgeEvent {
    public int orderBadgeNum=0;

    public MainActivityOrderBadgeEvent(int orderBadgeNum){
        this.orderBadgeNum=orderBadgeNum;
    }
}
