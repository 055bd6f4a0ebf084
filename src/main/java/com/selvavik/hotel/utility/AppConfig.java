/*
 * Stores and reads integer settings in one private SharedPreferences file, opened on each call
 * through the app-wide context, so that context must be set before the first call.
 */
package com.selvavik.hotel.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvavik.hotel.tinker.util.InnmallAppContext;

/**
 * Settings the server hands out at start, kept across launches.
 */
public class AppConfig {

	private static final String PREF_NAME = "app_config";

	private static SharedPreferences prefs() {
		return InnmallAppContext.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void put(String key, int value) {
		// apply writes to disk in the background, but a readInt right after it already sees the
		// new value.
		prefs().edit().putInt(key, value).apply();
	}

	public static int readInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}
}
