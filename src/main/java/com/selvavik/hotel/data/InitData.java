/*
 * Fills the global Constants with app, device and channel data and starts the token flow. init
 * runs once until needSetup clears its flags. It reads string resources, starts location, starts
 * the token flow and records display metrics. It then runs initParams, initP, initUUID and
 * MA.init, in that order, because each later step reads values the earlier ones set. The device
 * UUID is kept encrypted, both in preferences and in a file under the image cache directory. It is
 * regenerated from ANDROID_ID, or from the Wi-Fi MAC, only when neither copy decrypts and passes
 * its signature check.
 */
package com.selvavik.hotel.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.task.AuthDeviceTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.OpenAppTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.AESCoder;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.MD5;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class InitData {

    private static final String TAG = "InitData";

    /**
     * Clears both flags, so the next init and initParams calls redo all their work instead of
     * returning at once.
     */
    public static void needSetup() {
        Constants.setup = false;
        Constants.setupParam = false;
    }

    public static void init(Activity activity) {

        // After a full run, later calls return at once; only needSetup undoes this.
        if (Constants.setup) {
            return;
        }
        Constants.appName = InnmallAppContext.context.getString(R.string.app_type);
        Constants.BRAND = InnmallAppContext.context.getString(R.string.app_brand);
        Constants.CLIENT_VERSION = InnmallAppContext.context.getString(R.string.client_version);
        Constants.VERSION_SHOWN = InnmallAppContext.context.getString(R.string.version_show);
        InnmallAppContext.getInstance().initLocation();
        // Token handling only queues tasks on TaskManager, so the rest of init does not wait for
        // authentication or the open-app call.
        initToken();
        // 获取设备信息
        DisplayMetrics dm = new DisplayMetrics();
        // Display metrics come from the activity's window, which is why init needs an Activity
        // rather than a plain Context.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Constants.DEVICE_WIDTH = dm.widthPixels;
        Constants.DEVICE_HEIGHT = dm.heightPixels;
        Constants.scaledDensity = dm.scaledDensity;
        Constants.density = dm.density;
        Constants.densityDpi = dm.densityDpi;

        Debug.log(TAG, Util.linkString("scaledDensity:", Constants.scaledDensity, " density:",
            Constants.density, " densityDpi:", Constants.densityDpi));

        // 获取其他参数
        initParams(activity);
        // Must run after initParams, because it reads Constants.SOURCE set by initSources, and
        // after appName and CLIENT_VERSION are read above.
        initP();
        // 初始化uuid
        initUUID();
        // 初始化MA, 在设置uuid之后进行
        MA.init(activity);
        // 设置完成
        Constants.setup = true;
    }


    /**
     * 上次版本低于4.0.0时清空token；有token直接打开应用，否则先进行设备认证
     * 
     */
    private static void initToken() {

        String ver = Preferences.getString(InnmallAppContext.context, "lastversion", "");
        if (Util.compareVersion(ver, "4.0.0") < 0) {
            Constants.setToken("");
        }
        String token = Preferences.getString(InnmallAppContext.context, "token", "");
        // With a stored token the app is opened at once. Without one, device authentication runs
        // first, and the open-app task is queued only from its finish listener.
        if (!TextUtils.isEmpty(token)) {
            Constants.setToken(token);
            TaskManager.getInstance().executeTask(new OpenAppTask());
        } else {
            AuthDeviceTask task = new AuthDeviceTask(InnmallAppContext.context);
            task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserAuthResult>() {

                @Override
                public void onTaskFinish(UserAuthResult result, InnmallTask task, Exception e) {
                    // Queued whatever the outcome, including when the authentication task reports
                    // an exception, so the open-app task runs exactly once on this path.
                    TaskManager.getInstance().executeTask(new OpenAppTask());
                }
            });
            TaskManager.getInstance().executeTask(task);
        }
    }


    /**
     * 初始化参数
     * 
     * @param context
     */
    public static void initParams(Context context) {
        // Guarded by its own flag, so initParams may also be called directly without init.
        if (Constants.setupParam) {
            return;
        }
        // Runs first so Constants.SOURCE is set before anything reads it.
        initSources(context);
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        SharedPreferences setting = context.getSharedPreferences("su_shared_setting",
            Context.MODE_PRIVATE);

        // An imei already present is kept; only an empty one is filled with ANDROID_ID.
        if (TextUtils.isEmpty(Constants.imei))
            Constants.imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // 通过wifi获取Mac地址
        Constants.mac = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getMacAddress();

        // Normalizes a null imsi to an empty string; a non-null value is left unchanged.
        if (null == Constants.imsi)
            Constants.imsi = "";

        Constants.netType = "";

        Constants.setUid(setting.getString("uid", ""));

        // Joins model, SDK level and release with underscores; for example model X1, SDK 23 and
        // release 6.0 give "X1_23_6.0".
        Constants.ptype = Build.MODEL + "_" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE;


        Constants.setupParam = true;
    }

    public static void initSources(Context context) {
        // sourceDir is the path of the installed package file, which is opened as a zip archive.
        String sourceDir = context.getApplicationInfo().sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first entry whose name starts with the channel prefix wins, and scanning
                // stops there.
                if (entryName.startsWith("META-INF/channel")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != zipfile)
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        Debug.error("DATA", "ret:" + ret);
        // The text after the first underscore becomes SOURCE; for example "META-INF/channel_abc"
        // gives "abc". With no channel entry, or one without an underscore, index is -1 and the
        // fallback is used.
        int index = ret.indexOf("_");
        if (index >= 0) {
            Constants.SOURCE = ret.substring(index + 1);
        } else {
            Constants.SOURCE = "HATest";
        }
    }

    /**
     * Decrypts the hex text, splits it on underscores and takes the first two parts as signature
     * and value. It returns the value only when the signature equals Util.signText of it. An empty
     * input, a failed check or any exception gives an empty string.
     */
    private static String decId(String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                String x = AESCoder.decryptHex(key);
                if (!TextUtils.isEmpty(x) && x.contains("_")) {
                    String[] g = x.split("_");
                    String t = g[0];
                    String m = g[1];
                    if (TextUtils.equals(t, Util.signText(m)))
                        return m;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Builds the signature_value form that decId checks, then encrypts it to hex; an empty key or
     * a failure gives an empty string.
     */
    public static String encId(String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                return AESCoder.encryptToHex(Util.signText(key) + "_" + key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static void initUUID() {

        String key = Preferences.getString(InnmallAppContext.context, "DDD", "");
        // An absent preference or one that fails the check comes back empty, which sends control
        // to the file and regeneration paths.
        key = decId(key);
        Debug.error(TAG, "find uuid in preference:" + key);
        if (TextUtils.isEmpty(key)) {

            // 尝试从缓存目录的文件获取UUID
            String cacheDir = InnmallAppContext.mImageCache.getRootDir();
            String dddPath = Util.linkString(cacheDir, "/.ddd");

            try {
                File dir = new File(cacheDir);
                if (!dir.exists())
                    dir.mkdirs();
                File file = new File(dddPath);
                // A missing file throws into the empty catch below, leaving key empty so a new
                // UUID is generated.
                InputStream is = new FileInputStream(file);
                key = Util.streamToString(is);
                key = decId(key);
                Debug.error(TAG, "find uuid in file:" + key);
            } catch (Exception e) {
            }

            // 上述方法无法找到UUID，重新生成一份
            if (TextUtils.isEmpty(key)) {
                // The new UUID source is ANDROID_ID, falling back to the Wi-Fi MAC when that is
                // empty.
                String id = Settings.Secure.getString(InnmallAppContext.context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(id) && TextUtils.isEmpty(id)) {
                    id = ((WifiManager)InnmallAppContext.context
                            .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                            .getMacAddress();
                }

                key = Util.notNullStr(MD5.getMD5(id));

                Constants.uuid = key;
                Debug.error(TAG, "create uuid:" + key);

                // 并且将生成的UUID也保存到缓存目录的文件中
                try {
                    File dir = new File(cacheDir);
                    if (!dir.exists())
                        dir.mkdirs();
                    File file = new File(dddPath);

                    Debug.error(TAG, "save uuid in file:" + key);
                    // The file is written in the same encrypted form as the preference. If
                    // preferences are lost later, the file copy restores the same UUID.
                    FileWriter writer = new FileWriter(file);

                    writer.write(encId(key));
                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                }
            }

            // 将UUID保存到Preferences
            Constants.uuid = key;
            // Reached whether the UUID came from the file or was newly generated, so the
            // preference is rewritten in both cases.
            Preferences.saveString(InnmallAppContext.context, "DDD", encId(key));
        }

        else {
            // Found in preferences, so the file copy is neither read nor rewritten.
            Constants.uuid = key;
        }
    }

    private static void initP() {
        // Comma-separated values: SOURCE, "android" plus the release, appName, CLIENT_VERSION and
        // the device model.
        Constants.p = Constants.SOURCE + ",android" + Build.VERSION.RELEASE + "," + Constants.appName + ","
                + Constants.CLIENT_VERSION + "," + Build.MODEL;
    }
}
