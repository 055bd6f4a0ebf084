package com.selvavik.hotel.model;

/**
 * 切换输入法事件
 * @ClassName AdwordsKeyboardChangeEvent
 */
public class AdwordsKeyboardChangeEvent {
}
