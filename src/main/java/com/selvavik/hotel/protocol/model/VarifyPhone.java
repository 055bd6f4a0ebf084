/*
 * Holds the single answer field of the picture-code check and SMS send.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;

/**
 * 图片验证码校验并发送短信: validateCode "1" means the picture code was wrong.
 */
public class VarifyPhone extends BaseModel {

    public String validateCode;
}
