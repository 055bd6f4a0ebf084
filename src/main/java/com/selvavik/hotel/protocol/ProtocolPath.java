package com.selvavik.hotel.protocol;

import com.selvavik.hotel.data.Constants;

/**
 * Addresses of the server's own web pages. They are built from Constants.HOST when this class is
 * first used, which is after SplashActivity has read the host setting.
 */
public class ProtocolPath {

    /** 首页"活动"页 */
    public static final String PROMOTION_WEB = Constants.HOST + "/home/union/promotion";
}
