package com.selvavik.hotel.event;

//漏斗加载更新
public class FunnelLoadEvent {
}
