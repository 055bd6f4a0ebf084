/*
 * Public-field base that CommentSummar extends, so a listed comment and a committed one share the
 * same content, vote, time and id fields.
 */
package com.selvavik.hotel.model;

/**
 * Fields shared by a hotel comment as shown and as committed. vated is "0" for like and "1" for
 * spit; created_time is "yyyy-MM-dd HH:mm:ss".
 */
public class CommentItem implements InnModel {
    public String content;
    public String vated;
    public String created_time;
    public String chamber;
    public String hid;
    public String share_id;
    public String order_id;
}
