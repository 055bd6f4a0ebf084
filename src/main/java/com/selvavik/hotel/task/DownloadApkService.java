/*
 * Downloads an update APK named by the CheckVersionBean in the start intent, and reports progress
 * through one notification with id 0. onStartCommand builds the notification and starts a worker
 * thread. That thread posts a start message to mHandler and then calls retrieveApkFromNet, which
 * hands mHandler to NetworkManager.urlDownloadToFile. mHandler rewrites the shared builder for
 * each message: start, percentage, or completion at 100 or more, which opens the installer and
 * stops the service. The builder, notification, url and cachePath fields are shared by the thread
 * and the handler, so onStartCommand sets them before the thread starts.
 */
package com.selvavik.hotel.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.pay.NetworkManager;
import com.selvavik.hotel.protocol.model.CheckVersionBean;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;

import java.io.File;
import java.io.IOException;

/**
 * @description:下载更新包
 */

public class DownloadApkService extends Service {

    /**
     * Each update mutates this same builder and re-posts it under id 0, so every notify replaces
     * the previous text.
     */
    private NotificationManager notificationManager = null;
    private Notification updateNotification = null;
    private Notification.Builder updateNotificationBuilder = null;
    /**
     * The what code for the first message, which resets the text to 0%; mHandler treats a message
     * with any other what as a progress value.
     */
    public static final int HANDLER_CHECK_APK_URL = 1;
    private static final String TAG = "DownloadApkService";
    String url;
    String cachePath;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no bean or an empty url, nothing is posted or downloaded and the method only
        // returns START_NOT_STICKY.
        CheckVersionBean bean = (CheckVersionBean) intent.getSerializableExtra("bean");
        if (null != bean && !TextUtils.isEmpty(bean.url)) {
            url = bean.url;
            // Example: server_version 3.2 gives cacheDir/innMall_3.2.apk, so each version gets its
            // own file in the app cache.
            cachePath = getCacheDir().getAbsolutePath() + "/innMall_" + bean.server_version + ".apk";
            notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            PendingIntent.getActivity(DownloadApkService.this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            // The small icon depends on API level: notification_icon from 21 on, logo below that.
            this.updateNotificationBuilder = new Notification.Builder(this)
                    .setContentIntent(null)
                    .setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.notification_icon : R.drawable.logo)
                    .setTicker("开始下载")
                    .setContentTitle("下载更新包")
                    .setContentText("正在准备下载");

            // build() exists from API 16 and getNotification() is used before it; the same branch
            // repeats at every update below.
            if (Build.VERSION.SDK_INT >= 16) {
                this.updateNotification = updateNotificationBuilder.build();
            } else {
                this.updateNotification = updateNotificationBuilder.getNotification();
            }
            notificationManager.notify(0, updateNotification);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Debug.log(TAG, "Url:" + url);
                    // A no-argument Handler binds to the looper of the thread that creates it,
                    // here the service's main thread, so this message and all later updates run
                    // there rather than on the worker thread.
                    Message msg = new Message();
                    msg.what = HANDLER_CHECK_APK_URL;
                    mHandler.sendMessage(msg);
                    if (url != null) {
                        // A false result, whether returned or caused by an exception caught in
                        // retrieveApkFromNet, switches the text to the failure message and leaves
                        // no content intent.
                        if (!retrieveApkFromNet(DownloadApkService.this, url, cachePath)) {
                            updateNotificationBuilder = updateNotificationBuilder.setContentTitle(downtext).setContentIntent(null).setContentText("下载失败");

                            if (Build.VERSION.SDK_INT >= 16) {
                                DownloadApkService.this.updateNotification = updateNotificationBuilder.build();
                            } else {
                                DownloadApkService.this.updateNotification = updateNotificationBuilder.getNotification();
                            }
                            notificationManager.notify(0, updateNotification);

                        }
                    }
                }
            }).start();
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Evaluated when the service is constructed, from the global application context, so every
     * title carries the app name.
     */
    String downtext = "下载" + InnmallAppContext.context.getString(R.string.app_name);

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == HANDLER_CHECK_APK_URL) {
                updateNotificationBuilder = updateNotificationBuilder.setContentTitle(downtext).setContentIntent(null).setContentText("0%");
                if (Build.VERSION.SDK_INT >= 16) {
                    DownloadApkService.this.updateNotification = updateNotificationBuilder.build();
                } else {
                    DownloadApkService.this.updateNotification = updateNotificationBuilder.getNotification();
                }
                notificationManager.notify(0, updateNotification);
            } else {
                // 获取下载进度
                int pg = Integer
                        .parseInt(String.valueOf(msg.obj));
                // A value of 100 or more means finished. For example, obj 57 shows 57%, while obj
                // 100 starts the install path.
                if (pg >= 100) {

                    // 给文件设置可读写权限
                    try {
                        String cmd = "chmod 644 " + cachePath;
                        Runtime.getRuntime().exec(cmd);
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    // 完成
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 7.0起经FileProvider把缓存中的安装包交给安装器读取
                    Uri apk = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(DownloadApkService.this, getPackageName() + ".fileprovider", new File(cachePath))
                            : Uri.parse("file://" + cachePath);
                    // The read grant lets the installer open the content uri. The FileProvider
                    // authority is the package name plus .fileprovider and has to match the
                    // declared provider.
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(apk,
                            "application/vnd.android.package-archive");

                    // FLAG_ONE_SHOT lets the tap-to-install intent fire only once; FLAG_IMMUTABLE
                    // keeps its contents fixed.
                    PendingIntent finishedIntent = PendingIntent.getActivity(DownloadApkService.this, 0, installIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    updateNotificationBuilder = updateNotificationBuilder.setContentTitle(downtext).setContentText("下载完成，点击安装").setContentIntent(finishedIntent);

                    if (Build.VERSION.SDK_INT >= 16) {
                        DownloadApkService.this.updateNotification = updateNotificationBuilder.build();
                    } else {
                        DownloadApkService.this.updateNotification = updateNotificationBuilder.getNotification();
                    }
                    // Assigning replaces all flags with auto-cancel, so tapping the notification
                    // also dismisses it.
                    updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(0, updateNotification);

                    // The installer is also opened at once; FLAG_ACTIVITY_NEW_TASK is needed
                    // because a Service has no activity task to start into.
                    startActivity(installIntent);
                    try {
                        // Ends the service after completion; any exception here is swallowed.
                        DownloadApkService.this.stopSelf();
                    } catch (Exception e) {

                    }
                } else {
                    // 更新进度
                    String contentText = pg + "%";

                    updateNotificationBuilder = updateNotificationBuilder.setContentTitle(downtext).setContentIntent(null).setContentText(contentText);

                    if (Build.VERSION.SDK_INT >= 16) {
                        DownloadApkService.this.updateNotification = updateNotificationBuilder.build();
                    } else {
                        DownloadApkService.this.updateNotification = updateNotificationBuilder.getNotification();
                    }

                    notificationManager.notify(0, updateNotification);
                }
            }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    /**
     * 从网络上下载更新文件
     */
    public boolean retrieveApkFromNet(Context context, String url, String filePath) {
        // Any exception from NetworkManager is printed and turned into false, which the worker
        // thread shows as a failed download.
        boolean result = false;
        try {
            NetworkManager networkManager = new NetworkManager(this);
            result = networkManager.urlDownloadToFile(context, url, filePath, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Nothing is released here; the last posted notification stays visible.
        super.onDestroy();
    }
}
