package com.selvavik.hotel.event;

/**
 * 账户发生变更
 * */
public class MoneyChangeEvent {
}
