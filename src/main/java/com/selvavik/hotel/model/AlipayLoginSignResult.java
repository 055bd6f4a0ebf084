/*
 * Its only field is the content string.
 */
package com.selvavik.hotel.model;

/**
 * 支付宝登录用数据模型
 * @ClassName AlipayLoginSignResult
 */
public class AlipayLoginSignResult extends BaseModel {
    public String content;
}
