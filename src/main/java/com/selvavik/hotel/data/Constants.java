/*
 * Process-wide mutable settings and session state kept in static fields: screen metrics, client
 * version, account identifiers, request parameters, cache directory names and scene keys. setToken
 * and setUid save a changed value through Preferences before updating the field. setUid then
 * queues a registerMipushAlias task, so alias registration follows each real uid change.
 * haveAccount counts a token as a real account only when it is non-empty and lacks the "device"
 * prefix.
 */
package com.selvavik.hotel.data;

import android.text.TextUtils;

import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.task.registerMipushAlias;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.Util;

public class Constants {
    public static boolean DEBUG;
    public static String SOURCE = "";



    public static boolean setup = false;
    public static boolean setupParam = false;


    public static int DEVICE_WIDTH;
    public static int DEVICE_HEIGHT;
    public static float density;
    public static float scaledDensity;
    public static int densityDpi = 0;

    public static String CLIENT_VERSION;
    public static String appName;
    public static String VERSION_SHOWN;

    public static final String[] BRANDS = new String[] { "如家", "汉庭", "锦江之星", "速8", "格林豪泰", "布丁", "莫泰", "7天", "银座佳驿", "维也纳", "锦江" };

    public static String HOST = "https://app.booking.example";

    public static String uid;// 用户ID
    public static String phone;// 手机号
    public static String password;// 密码
    public static String TOKEN;// 令牌

    public static String imei = "";
    public static String imsi = "";
    public static String uuid;

    public static String BRAND;
    public static String netType;
    public static String p;
    public static String ptype = "";
    public static String city = "";
    public static String mac = "";

    public static String PUSH_TOKEN;

    public static final String PHOTO_CACHE = "innmall";
    public static final String CACHE_BASE = "hotelmanager";
    public static final String CACHE_ROOT = ".com.innmall";
    public static final String IMAGE_CACHE = "cache";
    public static final String SHARED_PREFER = "su_shared_setting";

    public static final String SCENE_TRAVEL = "travel";
    public static final String SCENE_BUSINESS = "official";
    public static final String SCENE_LVOE = "appointment";
    public static final String SCENE_OTHER = "default";
    public static final String platform = "Android";

    public static String scene;

    public static final boolean DEBUG_PARSER = false;


    
    public static void setToken(String token) {
        // Empty and unchanged tokens return early, so a repeated value causes no preference write
        // and no log entry.
        if (TextUtils.isEmpty(token) || TextUtils.equals(token, TOKEN)) {
            return;
        }
        Debug.error("Constants", "token changed");
        Preferences.saveString(InnmallAppContext.context,
                "token", token);
        TOKEN = token;
    }

    public static void setUid(String m_uid) {
        // The field is assigned only after the value is saved, and the alias task runs only when
        // the uid actually changes to a non-empty value.
        if (TextUtils.equals(uid, m_uid)||TextUtils.isEmpty(m_uid)) {
            return;
        }
        Debug.error("Constants", Util.linkString("uid change from", uid, "to:", m_uid));
        Preferences.saveString(InnmallAppContext.context, "uid", m_uid);
        uid = m_uid;
        TaskManager.getInstance().executeTask(new registerMipushAlias());
    }
    
    public static boolean haveAccount() {
    	// Worked cases: "device123" gives false, "abc" gives true, and null or "" gives false.
    	return !TextUtils.isEmpty(Constants.TOKEN) && !Constants.TOKEN.startsWith("device");
    }
}
