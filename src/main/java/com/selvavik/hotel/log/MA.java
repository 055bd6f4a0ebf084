/*
 * Turns each usage event, session, screen and page call into one text line and hands it to record.
 * record writes it to the debug log and, in debug builds, appends it to the action log file. The
 * methods differ only in the text they build; none of them keeps any state between calls.
 */
package com.selvavik.hotel.log;

import android.content.Context;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.log.debuglog.LogSourceFactory;
import com.selvavik.hotel.utility.Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics: events, labels and screen views. Each record goes to the debug log and, in a
 * debug build, to the action log file.
 */
public class MA {

	private static final String TAG = "MA";

	public static void init(Context context) {
		// Tags the record with the device uuid held in Constants.
		record("init " + Constants.uuid);
	}

	public static void onStartSession(Context context, String pageName) {
		record("session " + pageName);
	}

	public static void onResume(Context context) {
		// Uses the simple class name of whatever context is passed, e.g. "resume SearchActivity".
		record("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(String eventId) {
		record("event " + eventId);
	}

	public static void onEvent(String eventId, Map<String, String> values) {
		// The map is appended through its toString, e.g. "event pay {from=detail}".
		record("event " + eventId + " " + values);
	}

	public static void onEventLabel(String eventId, String label) {
		record("event " + eventId + " label=" + label);
	}

	public static void logScreenShow(Context context, String screen) {
		record("screen show " + screen);
	}

	public static void logScreenEnd(String screen) {
		record("screen end " + screen);
	}

	public static void logScreenEnd(String screen, Map<String, String> values) {
		record("screen end " + screen + " " + values);
	}

	public static void logPageStart(Context context, String page) {
		record("page start " + page);
	}

	public static void logPageEnd(Context context, String page) {
		record("page end " + page);
	}

	/**
	 * Pairs up keys and values: createMap("k1", "v1", "k2", "v2"). A last key without a value is
	 * dropped.
	 */
	public static Map<String, String> createMap(String... keyValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Steps two at a time while a value follows the key, e.g. createMap("a", "1", "b") yields
		// {a=1}. A repeated key keeps its last value.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static void record(String text) {
		Debug.log(TAG, text);
		if (Constants.DEBUG) {
			// Obtains an action log source for every record in debug builds.
			LogSourceFactory.createActionLogSource().writeLog(text);
		}
	}
}
