/*
 * Holds shared constants: preference file names and keys, integer brand identifiers with an
 * ordered brand array, and fixed messages shown to users.
 */
package com.selvavik.hotel.webhacker;

/**
 * 站点的常量.
 */
public class Constants {
    /**
     * Preference file names; changing a value points reads at a different file, so previously
     * saved settings would seem to disappear.
     */
    public static final String COMMON_SETTING = "common_setting";
    public static final String SESSION_SETTING_NAME = "hotel_session";
    public static final String COOKIES_SETTING_NAME = "hotel_cookies";

    public static final String HTTPKEY_MUTI = "innmall_A_";

    public static final String LOGIN_TYPE = "LOGIN_TYPE";

    public static final String HAVE_LOGINED_ONCE = "haveLoginedOnce";

    /**
     * Brand identifiers are not consecutive, so code must compare against these names rather than
     * assume a contiguous range.
     */
    public static final int RUJIA = 1;
    public static final int HANTING = 2;
    public static final int SEVENDAY = 20;

    public static final int MOTAI = 15;
    public static final int GLHT = 8;
    public static final int S8 = 5;
    public static final int BUDING = 10;
    public static final int JJ = 11;
    public static final int YIBAI = 18;
    public static final int WYN = 25;
    public static final int XC = 12;
    public static final int CC9D = 16;

    public static final int YZJY = 23;
    public static final int JJZX = 3;
    public static final int ORTHER = 1000;

    /**
     * JJ and XC are declared above but not listed here, so any loop over BRANDS skips them; ORTHER
     * is always the last entry.
     */
    public static final int[] BRANDS = {Constants.RUJIA,Constants.HANTING,Constants.SEVENDAY,Constants.JJZX,Constants.S8,Constants.GLHT,
                                        Constants.MOTAI,Constants.BUDING,Constants.YIBAI,Constants.WYN,Constants.CC9D,Constants.YZJY,Constants.ORTHER};




    // 偏好变量的名称
    public static class hotelSetting {
        /**
         * Key names inside a preferences file; renaming a value orphans whatever was stored under
         * the old key.
         */
        public static final String IS_ACTIVE = "isactivity";
        public static final String IS_LOGIN = "is_login";
        public static final String USERNAME = "username";
        public static final String PASSWORD = "password";
        public static final String DISPLAYNAME = "displayname";
    }

    /**
     * 存储一些常用的共享参数。
     */
    public final static class webCommon {


        /**
         * 存储数据的sharedpreference
         */
        public static final String WEB_COMMON_SETTING = "web_common";


        /**
         * 当前后台服务时间。
         */
        public static final String FIELD_BACKGROUND_TIME = "backgroundtime";

    }

    /**
     * Fixed user-facing messages for an expired session, a failed login and a missing network
     * connection.
     */
    public static class UI {

        public static final String ERROR_12306_EXCEPTION="登录状态已经失效，请重新登录12306";
        public static final String ERROR_12306_LOGIN_FAIL="登录失败，可能是您操作过于频繁，稍作歇息吧。";
        public static final String NETWORK_DOWN="没有检测到网络，请连接网络后再重试.";

    }
}
