/*
 * Keeps the app's theme state in preferences and decides when a new theme APK must be fetched.
 * checkThemeUpdate runs GetThemeTask. It starts DownloadThemeApkService for the first listed theme
 * when that theme is inside its time window and its id differs from the stored valid current
 * theme. The service later calls saveCurrentAppThemeToSP, which deletes the previous current
 * theme's APK. State lives under two keys: "currentThemePath" holds the current theme as JSON, or
 * an empty string once cleared, and "appThemeList" holds a JSON array of themes. APK paths always
 * have the form filesDir/<id>/<version>.apk and are rejected when they resolve outside filesDir.
 */
package com.selvavik.hotel.theme;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.ThemeResult.AppTheme;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThemeHelper {
	
	public static void checkThemeUpdate(final Context context,final String hotelType){
		GetThemeTask task = new GetThemeTask(context, hotelType);
		task.addOnTaskFinishedListener(new OnTaskFinishedListener<ThemeResult>() {

			@Override
			public void onTaskFinish(ThemeResult result, InnmallTask task,
					Exception exception) {
				// A null result, as when the task fails, clears the stored theme; a non-success
				// stat or an empty list only logs the message.
				if(result != null){
					if(result.getStat() == 1 && result.getResult()!=null&&result.getResult().size()>0){
							// Only the first theme in the response is considered.
							AppTheme appTheme = result.getResult().get(0);
							AppTheme nativeAppTheme = loadNativeApkTheme(context);
							if(isThemeValid(appTheme)){
								if(nativeAppTheme != null){
										if(!TextUtils.equals(nativeAppTheme.getId(), appTheme.getId())){
											Intent intent = new Intent(context, DownloadThemeApkService.class);
											intent.putExtra("appTheme", appTheme);
											context.startService(intent);
										}
								}else{
									Intent intent = new Intent(context, DownloadThemeApkService.class);
									intent.putExtra("appTheme", appTheme);
									context.startService(intent);
								}
						    }
					}else{
						Debug.log("==== checkThemeUpdate === ", result.getMsg());
					}
				}else{
					removeNativeAppTheme(context);
					Debug.log("==== removeNativeAppTheme === ", "NativeAppTheme Invalid");
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}
	 
	public static void saveAppThemeToSP(Context context,AppTheme appTheme){
		// Appends without checking for an existing entry, so saving the same theme twice stores it
		// twice.
		List<AppTheme> themelist = getAppThemeListFromSP(context);
		themelist.add(appTheme);
		Preferences.saveString(context, "appThemeList", JSON.toJSONString(themelist));
	}
	
	public static List<AppTheme> getAppThemeListFromSP(Context context){
		String themeListJson = Preferences.getString(context, "appThemeList", "");
		if(TextUtils.isEmpty(themeListJson)){
			return new ArrayList<ThemeResult.AppTheme>();
		}
		List<AppTheme> themeList = JSON.parseArray(themeListJson,AppTheme.class);
		return themeList;
	}
	
	public static String getThemeApkPathByAppTheme(Context context,AppTheme appTheme){
		// Same layout as the download target in DownloadThemeApkService; returns null if the
		// canonical form escapes filesDir or cannot be computed, and deleteThemeApk ignores a null
		// path.
		String themeApkPath = context.getFilesDir().getAbsolutePath() + "/" + appTheme.getId() + "/" + appTheme.getVersion()+".apk";
		try {
			String base = context.getFilesDir().getCanonicalPath() + File.separator;
			if(!new File(themeApkPath).getCanonicalPath().startsWith(base)){
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return themeApkPath;
	}
	
	public static void removeNativeAppTheme(Context context){
		AppTheme nativeAppTheme = loadNativeApkTheme(context);
		AppTheme currentTheme = getCurrentThemeFromSP(context);
		if(nativeAppTheme == currentTheme){
			saveCurrentAppThemeToSP(context, null);
		}else{
			List<AppTheme> appThemeList = getAppThemeListFromSP(context);
			if(appThemeList != null && appThemeList.contains(nativeAppTheme)){
				String themeApkPath = ThemeHelper.getThemeApkPathByAppTheme(context,nativeAppTheme);
				deleteThemeApk(themeApkPath);
				appThemeList.remove(nativeAppTheme);
				Preferences.saveString(context, "appThemeList", JSON.toJSONString(appThemeList));
			}
		}
	}
	
	public static void deleteThemeApk(String themeApkPath){
		if(!TextUtils.isEmpty(themeApkPath)){
			try{
				File themeApk = new File(themeApkPath);
				if(themeApk.exists() && themeApk.isFile()){
					themeApk.delete();
				}
			}catch (Exception e) {
					
			}
		}
	}
	
	public static void saveCurrentAppThemeToSP(Context context,AppTheme appTheme){
		
		// The previous current theme's APK is deleted before the new theme is written, so only the
		// current theme's file is kept.
		AppTheme lastTheme = getCurrentThemeFromSP(context);
		if(lastTheme != null ){
			String lastAppPath = ThemeHelper.getThemeApkPathByAppTheme(context, lastTheme);
			deleteThemeApk(lastAppPath);
		}
		if( appTheme != null){
			Preferences.saveString(context, "currentThemePath", JSON.toJSONString(appTheme));
		}else{
			Preferences.saveString(context, "currentThemePath", "");
		}
	}
	
	public static AppTheme getCurrentThemeFromSP(Context context){ 
		String currentThemeStr = Preferences.getString(context, "currentThemePath", "");
		if(TextUtils.isEmpty(currentThemeStr)){
			return null;
		}
		AppTheme currentAppTheme = JSON.parseObject(currentThemeStr,AppTheme.class);
		return currentAppTheme;
	}

	public static boolean isThemeValid(AppTheme theme){
		// Times are compared in seconds: with beginat "1000" and expired "2000", a clock of 1500
		// is valid while 2000 is not, because expiry is exclusive.
		long currentTimeStamp = System.currentTimeMillis()/1000;
		if(theme != null && Long.parseLong(theme.getBeginat()) <= currentTimeStamp && Long.parseLong(theme.getExpired())>currentTimeStamp){
			return true;
		}
		return false;
	}

	public static AppTheme loadNativeApkTheme(Context context) {
		// Returns the stored current theme only while it is inside its time window, otherwise
		// null, so an expired theme counts as no theme.
		AppTheme themeObj = getCurrentThemeFromSP(context);
		if (isThemeValid(themeObj)) {
			return themeObj;
		}
		return null;
	}

}
