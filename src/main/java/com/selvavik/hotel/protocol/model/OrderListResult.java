/*
 * Holds one page of orders and its paging key behind plain getters and setters. A caller can
 * append the orders and keep the key for its next request.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Order;

import java.util.ArrayList;

/**
 * 订单列表: one page of orders and the sinceId that asks for the next page.
 */
public class OrderListResult extends BaseModel {

    /**
     * Null when the answer carried none; nothing here checks it.
     */
    private String sinceId;
    private ArrayList<Order> orders;

    public String getSinceId() {
        return sinceId;
    }

    public void setSinceId(String sinceId) {
        this.sinceId = sinceId;
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }

    public void setOrders(ArrayList<Order> orders) {
        this.orders = orders;
    }
}
