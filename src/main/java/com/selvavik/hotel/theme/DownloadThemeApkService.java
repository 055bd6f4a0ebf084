/*
 * Downloads one theme APK in the background and, once the download reports completion, records
 * that theme as the current one. onStartCommand reads the theme from the "appTheme" extra and
 * keeps it in the appTheme field. It builds the target path filesDir/<id>/<version>.apk and starts
 * a worker thread that calls retrieveApkFromNet. That download is given mHandler, whose
 * handleMessage saves the theme through ThemeHelper when it sees a value of 100 or more.
 */
package com.selvavik.hotel.theme;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.selvavik.hotel.pay.NetworkManager;
import com.selvavik.hotel.utility.Debug;

import java.io.File;
import java.io.IOException;

public class DownloadThemeApkService extends Service {

	private static final String TAG = "DownloadThemeApkService";
	public static final int HANDLER_CHECK_APK_URL = 0X001;
	/**
	 * Shared between onStartCommand and mHandler; each start overwrites it, so a completion saves
	 * the theme from the most recent start.
	 */
	ThemeResult.AppTheme appTheme;

	Handler mHandler = new Handler(){

		/**处理下载的状态*/
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is read through its string form as an integer progress value; 100 or more
			// counts as finished, so the theme becomes current only after the file is complete.
			int data = Integer.parseInt(String.valueOf(msg.obj));
			if (data >= 100) {
				ThemeHelper.saveCurrentAppThemeToSP(getApplicationContext(), appTheme);
				Debug.log("DownloadApkService", "The ThemeList download completed"); 
			}
		};
	};
	
	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/***
	 * 在后台线程中把主题APK下载到 filesDir/主题id/版本号.apk
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Nothing happens when the extra is missing or the theme's resource URL is empty.
		if (intent.getSerializableExtra("appTheme") != null) {
			ThemeResult.AppTheme appTheme = (ThemeResult.AppTheme) intent.getSerializableExtra("appTheme");
			this.appTheme = appTheme;
			final String url = appTheme.getResource();
			String themeId = appTheme.getId();
			String themeVersion = appTheme.getVersion();
			if(!TextUtils.isEmpty(url)){
				File filesDir = getFilesDir();
				File themeDir = new File(filesDir.getAbsolutePath() + File.separator + themeId);
				// The canonical check keeps the APK inside filesDir: with id "12" and version "3"
				// the path is filesDir/12/3.apk and passes, while an id such as "../x" resolves
				// outside it, fails, and no directory or download is made.
				boolean inFilesDir = isInsideDir(filesDir, new File(themeDir, themeVersion + ".apk"));
				if(inFilesDir){
					themeDir.mkdirs();
				}
				if(inFilesDir && themeDir.exists()){
					final String filesPath = themeDir + File.separator + themeVersion + ".apk";
					new Thread( new Runnable() {
						@Override
						public void run() {
							Debug.log("DownloadApkService", "Url:" + url);
							if (url != null) {
									if (!retrieveApkFromNet(DownloadThemeApkService.this, url, filesPath))
										Debug.log("DownloadApkService", "Service is not start...");
								}
						}
					}).start();
				}

			}
		}
		// The system does not recreate the service after killing it, so an interrupted download is
		// not retried.
		return Service.START_NOT_STICKY;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator stops a sibling such as ".../files2/a.apk" from matching a
			// base of ".../files".
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	/***
	 * USAGE: 从服务器下载APK
	 * @param context
	 * @param strPath URL地址
	 * @param filename 保存的文件路径
	 */
	public boolean retrieveApkFromNet(Context context, String strPath, String filename) {
		// Any exception from the network layer is swallowed and reported as false.
		boolean res = false;
		try {
			NetworkManager manager = new NetworkManager(this);
			res = manager.urlDownloadToFile(context, strPath, filename, mHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
