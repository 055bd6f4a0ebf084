/*
 * Reads and writes SharedPreferences files by name, caching each instance in spMap so later calls
 * with the same name reuse it. Every public method substitutes InnmallAppContext.context for a
 * null context. Strings and Java-serialized objects are stored, the objects as Base64 text under a
 * string key. setString treats an empty value as a removal.
 */
package com.selvavik.hotel.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.selvavik.hotel.tinker.util.InnmallAppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SPHelper {

	/**
	 * The name of a preferences file; the next two constants are key names for it.
	 */
	public static final String FILE_USER_ACTION = "FILE_USER_ACTION";
	public static final String FILE_USER_ACTION_main_location_showed = "main_location_showed";
	public static final String FILE_USER_ACTION_storage_showed = "storage_showed";


	/**
	 * Keyed by file name, and the first context that asks for a name supplies the instance.
	 * Concurrent first calls may each fetch and put, and the later put replaces the earlier one.
	 */
	private static ConcurrentHashMap<String, SharedPreferences> spMap = new ConcurrentHashMap<>();

	public static String getString(Context context, String spName, String key) {
		return getString(context, spName, key, null);
	}
	
	public static String getString(Context context, String spName, String key, String defaultValue) {
		if (context == null) {
			context = InnmallAppContext.context;
		}
		return getSpecifiedSp(context, spName).getString(key, defaultValue);
	}

	private static SharedPreferences getSpecifiedSp(Context context, String spName) {
		if (spMap == null) {
			spMap = new ConcurrentHashMap<String, SharedPreferences>();
			SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
			spMap.put(spName, sp);
			return sp;
		} else if (spMap.containsKey(spName)) {
			return spMap.get(spName);
		} else {
			SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
			spMap.put(spName, sp);
			return sp;
		}
	}

	public static Map<String,String> getAll(Context context, String spName) {
		Map<String,String> all = null;
		if (context == null) {
			context = InnmallAppContext.context;
		}
		SharedPreferences specifiedSp = getSpecifiedSp(context, spName);
		try {
			// The cast is unchecked, so non-String values still come back in the map under the
			// String type.
			all = (Map<String, String>) specifiedSp.getAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return all;
	}

	/**
	 * 清除某个sp
	 */
	public static void clearFile(Context context, String spName) {
		if (context == null) {
			context = InnmallAppContext.context;
		}
		getSpecifiedSp(context, spName).edit().clear().commit();
	}

	public static void setString(Context context, String spName, String key, String value) {
		if (context == null) {
			context = InnmallAppContext.context;
		}
		// Both "" and null delete the key, so a later getString returns its default.
		if (TextUtils.isEmpty(value)) {// value为空，删除String
			removeString(context, spName, key);
		} else {
			getSpecifiedSp(context, spName).edit().putString(key, value).commit();
		}
	}

	public static void removeString(Context context, String spName, String key) {
		if (context == null) {
			context = InnmallAppContext.context;
		}
		getSpecifiedSp(context, spName).edit().remove(key).commit();
	}

	/**
	 * 序列化一个obj,存储到sp
	 */
	public static void setSerializableObj(Context context, String spName, String key, Serializable obj) {
		if (context == null) {
			context = InnmallAppContext.context;
		}
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			final ObjectOutputStream os2 = new ObjectOutputStream(os);
			os2.writeObject(obj);
			// Base64.DEFAULT inserts line breaks, which the decode below accepts because it uses
			// the same flag.
			final String ba = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
			// Goes through setString, so empty encoded text would delete the key rather than store
			// it.
			setString(context, spName, key, ba);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static Serializable getSerializableObj(Context context, String spName, String key) {
		if (context == null) {
			context = InnmallAppContext.context;
		}
		Serializable bm = null;
		try {
			String value = getString(context, spName, key);
			// Missing or empty stored text gives null. Any decoding or deserialization failure
			// also gives null, because the catch leaves bm unset.
			if (TextUtils.isEmpty(value)) {
				return null;
			}
			final byte[] ba = Base64.decode(value.getBytes(), Base64.DEFAULT);
			final ByteArrayInputStream bis = new ByteArrayInputStream(ba);
			final ObjectInputStream bid = new ObjectInputStream(bis);
			// Callers must cast the result to the concrete type they saved.
			bm = (Serializable) bid.readObject();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
}
