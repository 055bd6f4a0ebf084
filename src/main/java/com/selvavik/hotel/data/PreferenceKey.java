/*
 * String constants used as key names, grouped by topic. There are no methods or state. Each value
 * is a literal in a public static final String field, so it is a compile-time constant that javac
 * copies into every class that reads it. Changing a value therefore takes effect in a caller only
 * after that caller is recompiled.
 */
package com.selvavik.hotel.data;

public class PreferenceKey {

    public static final String FIELD_TIMELINE       = "FIELD_TIMELINE";
    public static final String DEBUG_HOST	= "debugHost";

    public static final String NATIVE_THEME_PATH           = "";
    public static final String SPLASH_IMAGE_URL           = "splashImageUrl";
    public static final String KEY_APPTHEMELIST    = "appThemeList";
    public static final String KEY_CURRENTTHEMEPATH        = "currentThemePath";
    /**
     * The stored key is the literal on the right, spelled differently from the constant name, so
     * look it up through the constant and not by retyping the name.
     */
    public static final String CITY_SEARCH_HOISTORY          = "city_search_history";

    public static final String AGREEMENTDIALOGAGREE          = "agreementdialogagree";

    public static final String MAIN_TOP_BACKGROUND          = "MAIN_TOP_BACKGROUND";

    public static final String LASTVERSION          = "lastversion";


    /**个人信息*/
    public static final String LOGINED              ="logined";
    // vip等级
    public static final String USER_VIP_RIGHTS              ="vipRights";
    // 昵称
    public static final String USER_TITLE                       ="userTitle";
    // 头像
    public static final String USER_HEAD_IMAGE_URL              ="headerImageUrl";
    // vip权益图标
    public static final String USER_VIP_RIGHT_BG                ="vipRightBg";

    /**
     * These two keys use snake_case values, unlike the camelCase keys around them; keep the
     * literal exactly as written.
     */
    public static final String HOTEL_CODE                       ="hotel_code";

    public static final String CAN_MODIFY_HOTEL_CODE            ="can_modify_hotel_code";

    /**
     * Login and account keys follow; each value is the exact string under which that item is
     * stored.
     */
    public static final String LOGINTYPE               ="loginType";
    public static final String UID                  ="uid";
    public static final String TOKEN                ="token";
    public static final String LOGINPHONE           ="loginPhone";
    public static final String USERID               ="userId";
    public static final String MOBILE               ="mobile";
    public static final String VIPNAME              ="vipName";
    public static final String VIPCODE              ="vipCode";
    public static final String IDCARD               ="idcard";
    public static final String NAME                 ="name";
    public static final String EMAIL                ="email";
    public static final String CARDNO               ="cardno";
    public static final String POINTTOTAL           ="pointTotal";
    /**
     * The key string here does not derive from the constant name, so code that searches for a
     * literal "uuid" will not find this entry.
     */
    public static final String UUID                 = "DDD";
    public static final String PROMOTIONSHOWED      ="promotionShowed";
    /**
     * From here the key string is the constant's own name in upper case, so renaming the constant
     * without its literal keeps old data reachable.
     */
    public static final String ISENTERPRISE      ="ISENTERPRISE";
    // 登录的手机号码
    public static final String PHONELOGIN_PHONE      ="PHONELOGIN_PHONE";
    // 修改个人资料是否更新用户信息
    public static final String ISUPDATEUSER      ="ISUPDATEUSER";
    public static final String IDENTITY_VERIFY_DATE = "IDENTITY_VERIFY_DATE";

    /** 微信登录信息**/
    // 是否绑定手机号码和微信
    public static final String bindingPhoneAndWx    ="bindingPhoneAndWx";
    // 保存的微信头像
    public static final String wxHeadImg            ="wxHeadImg";

    // 保存的微信昵称noteName
    public static final String wxNickNote            ="wxNickNote";

    // 保存的微信昵称
    public static final String wxNick                ="wxNick";


}
