package com.selvavik.hotel.event;

/**
 * 支付完成
 * */
public class PaySuccessEvent {
}
