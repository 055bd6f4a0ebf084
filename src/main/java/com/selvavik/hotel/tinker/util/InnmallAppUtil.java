/*
 * Stores and reads one long in a private preferences file, so the moment the app left the
 * foreground outlives the process.
 */
package com.selvavik.hotel.tinker.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when the app last went to the background.
 */
public class InnmallAppUtil {

    private static final String PREF_NAME = "innmall_app";
    private static final String KEY_BACKGROUND_TIME = "background_time";

    /**
     * @return the time in ms stored by setBackgroundTime, 0 when none was stored
     */
    public static long getBackgroundTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // With nothing stored the 0 default comes back, so a caller comparing it with the current
        // time sees a very large gap.
        return sp.getLong(KEY_BACKGROUND_TIME, 0);
    }

    public static void setBackgroundTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but getBackgroundTime sees the new value at once.
        sp.edit().putLong(KEY_BACKGROUND_TIME, time).apply();
    }
}
