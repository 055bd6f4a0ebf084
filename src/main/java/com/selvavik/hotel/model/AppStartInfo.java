/*
 * Adds to the stat and msg envelope the code and item that say what to open.
 */
package com.selvavik.hotel.model;

/**
 * Answer of the open-app report. syscode -1 with itemtype "wap" asks the app to open the page
 * itemvalue.
 */
public class AppStartInfo extends BaseModel {
    public int syscode;
    public String itemtype;
    public String itemvalue;
}
