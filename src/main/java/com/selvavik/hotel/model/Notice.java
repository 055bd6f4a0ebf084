/*
 * Holds one styled notice text; its three strings start empty, not null.
 */
package com.selvavik.hotel.model;

// 右边的公告
public class Notice implements InnModel {
    public String bold = "";
    public String notice = "";
    public String color = "";
}
