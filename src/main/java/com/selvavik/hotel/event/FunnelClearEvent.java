package com.selvavik.hotel.event;

//漏斗状态清空
public class FunnelClearEvent {
}
