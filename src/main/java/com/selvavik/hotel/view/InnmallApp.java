/*
 * Sets up shared image caches and a main-thread handler as soon as the process starts, then holds
 * back the rest of startup until the user's agreement flag is stored in preferences. The held-back
 * part (crash reporting, session, push registration, event bus subscription, WebView debugging)
 * lives in lazyAppCreate. onCreate checks the flag only once, so code that records agreement
 * through doAgreeProtocol has to call lazyAppCreate itself for the current process. Once
 * subscribed, the app drops preloaded hotel detail data whenever a successful login event is
 * posted.
 */
package com.selvavik.hotel.view;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.selvavik.hotel.app.Session;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.data.Function;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.data.InitData;
import com.selvavik.hotel.log.logger.Logger;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.image.FileImgCache;
import com.selvavik.hotel.utility.image.ImageManager;
import com.selvavik.hotel.utility.image.LruImageCache;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

public class InnmallApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getApplication works for anything called later in onCreate;
        // before this line it returns null.
        instance = this;

        Logger.init().methodOffset(1);

        InnmallAppContext.mHandler = new Handler();
        InnmallAppContext.mImageCache = new FileImgCache();
        InnmallAppContext.mImageManager = new ImageManager(InnmallAppContext.mImageCache);
        // Unlike the shared manager, this one stores its files under the app's cache directory.
        InnmallAppContext.phoneImageManager = new ImageManager(new FileImgCache(this.getApplicationContext().getCacheDir().getAbsolutePath()));

        // On a fresh install the flag defaults to false, so only the steps above run.
        if (isAgreeProtocol()) {
            lazyAppCreate();
        }
    }

    private static InnmallApp instance;

    /**
     * 从任意上下文环境获取唯一的InnmallApp实例
     */
    public static InnmallApp getApplication() {
        return instance;
    }

    public void lazyAppCreate() {
        Fabric.with(getApplicationContext(), new Crashlytics());

        if (Constants.DEBUG) {
            Util.trimCache(getApplicationContext());
            Function.CLOSE_ENCRYPT = true;  //关闭加密
        }
        InitData.needSetup();

        Session.getSession(getApplicationContext());

        // Push registration happens only when Util.shouldInit(this) is true; the app id and key
        // come from string resources.
        if (Util.shouldInit(this)) {
            MiPushClient.registerPush(this.getApplicationContext(), this.getApplicationContext().getResources().getString(R.string.XIAOMI_APPID),
                    this.getApplicationContext().getResources().getString(R.string.XIAOMI_APPKEY));
        }
        // Subscribing here is what lets onEvent receive LoginFinishEvent posts from the login
        // screens.
        EventBus.getDefault().register(this);

        enableDebugWebViewForChrome();

        initBugtags();
    }

    private void initBugtags() {
    }


    public boolean isAgreeProtocol() {
        // Uses the same preference key that doAgreeProtocol writes.
        return Preferences.getBoolean(this, "agreementdialogagree", false);
    }

    public void doAgreeProtocol() {
        Preferences.saveBoolean(this, "agreementdialogagree", true);
    }

    private void enableDebugWebViewForChrome() {
        if (!Constants.DEBUG) {
            return;
        }

        // setWebContentsDebuggingEnabled exists only from KITKAT on, and it is reached by
        // reflection. It is static, so invoke gets a null receiver; any failure is only printed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        try {
            Class webViewClass = Class.forName("android.webkit.WebView");
            Method m = webViewClass.getMethod("setWebContentsDebuggingEnabled", boolean.class);
            m.invoke(null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEvent(PhoneLoginCommitActivity.LoginFinishEvent event) {
        // Only a non-null event with success set clears the cached hotel details and rooms.
        if (event != null && event.success) {
            //登录成功后删除预加载酒店的数据
            HotelDetailDBUtil.clearAllHotelDetailInfos();
            HotelDetailDBUtil.clearAllHotelDetailRooms();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the in-memory LRU cache is cleared; the file-backed caches are left alone.
        LruImageCache.getInstance().clear();
        Debug.error("HotelApp", "====onLowMemory====");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes from secondary dex
        // files can load. InnmallAppContext.context is set at the same point, so it is available
        // earlier than instance.
        MultiDex.install(base);
        InnmallAppContext.context = this;
    }
}
