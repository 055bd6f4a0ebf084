/*
 * Base of the server replies. Subclasses inherit stat and msg, so every reply exposes them through
 * the same getters and setters; UploadOrderResult reads both into its report line.
 */
package com.selvavik.hotel.model;

/**
 * Envelope fields every response carries: stat (1 means success) and msg.
 */
public class BaseModel implements InnModel {

    private int stat;
    private String msg;

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
