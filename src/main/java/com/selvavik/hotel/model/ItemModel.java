/*
 * Public-field row of the wallet list, with an optional note. isTypeSuitable is the check that
 * accepts only the three types the app can open.
 */
package com.selvavik.hotel.model;

/**
 * One row of the wallet list. type is "wallet" (balance screen), "card" or "url" (web page at
 * url); note is the right-hand text with its color.
 */
public class ItemModel implements InnModel {
    public String type;
    public String name;
    public String icon;
    public String url;
    public Note note;

    /**
     * True for the types this version can open; rows of other types are not shown.
     */
    public boolean isTypeSuitable() {
        // Calling equals on the constants keeps a null type from throwing; a null type simply
        // gives false.
        return "wallet".equals(type) || "card".equals(type) || "url".equals(type);
    }

    public static class Note implements InnModel {
        public String name;
        public String color;
    }
}
