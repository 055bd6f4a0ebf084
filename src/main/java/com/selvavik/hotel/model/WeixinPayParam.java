/*
 * Reply to the WeChat unified order call, on top of the stat and msg envelope, with seven string
 * fields handed on unchanged. The JSONField annotations map the JSON key "package" onto
 * packageValue, because package is a Java keyword and cannot be a field name.
 */
package com.selvavik.hotel.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Parameters of a WeChat app payment as the unified order call returns them, handed on to the
 * WeChat pay request.
 */
public class WeixinPayParam extends BaseModel {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * Kept as a string rather than a number, so it is handed on without conversion.
     */
    private String timestamp;
    private String packageValue;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Both accessors carry the same name, so fastjson uses the key "package" in both directions.
     * Removing either one would leave that direction using "packageValue".
     */
    @JSONField(name = "package")
    public String getPackageValue() {
        return packageValue;
    }

    @JSONField(name = "package")
    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
