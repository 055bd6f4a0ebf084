/*
 * Maps the picture-captcha answer; result is null when the answer has no "result" object, so check
 * it before reading codeUrl.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InnModel;

/**
 * 图片验证码: the whole answer ({"stat","msg","result":{"codeUrl"}}) mapped by fastjson.
 */
public class AuthPicUrl extends BaseModel {

    public Result result;

    public static class Result implements InnModel {
        public String codeUrl;
    }
}
