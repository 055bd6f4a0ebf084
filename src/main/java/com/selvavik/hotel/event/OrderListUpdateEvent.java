package com.selvavik.hotel.event;

//订单列表需要更新
public class OrderListUpdateEvent {
}
