package com.selvavik.hotel.event;

/**支付完成刷新订单列表或订单界面*/
public class OderDetailRefreshEvent {
}
