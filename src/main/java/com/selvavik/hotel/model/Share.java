/*
 * Public-field text set with a title, text and url each for the friend and moments targets, plus
 * sharemsg. Nothing is filled by default, so an absent field is null.
 */
package com.selvavik.hotel.model;

/**
 * Share texts the server gives for an order or a member card: one set for a WeChat friend, one for
 * the WeChat moments, and the message asking the user to share.
 */
public class Share implements InnModel {
    public String weixin;
    public String weixin_title;
    public String weixin_url;
    public String pengyouquan;
    public String pengyouquan_title;
    public String pengyouquan_url;
    public String sharemsg;
}
