/*
 * Holds constants shared across the app.
 */
package com.selvavik.hotel.common;

public class Commons {

    /** App id registered with the WeChat open platform, used for login, share and pay. */
    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
}
