/*
 * Keeps configs in three layers: the in-memory mConfigs map, files in device storage, and the
 * server. Reads try memory, then the file, then the server, which is asked once per key per
 * process as tracked in mChecked. A newer config from the server is written back to both local
 * layers. mConfigs and mChecked are plain collections, so every access runs under the instance
 * lock, while the network request runs outside it.
 */
package com.selvavik.hotel.webhacker;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.BaseProtocol;
import com.selvavik.hotel.protocol.NameValue;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.webhacker.storage.Storage;
import com.selvavik.hotel.webhacker.storage.StorageFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 酒店集团抓取配置: the rules (actions, functions, commRules, settings ...) HttpTask runs for a
 * hotel group, keyed by the group code (TypeUtils.typeToHotelGroup). Configs come from the server
 * (/webcfg/v1/getconfig) and are kept in the app's files ("webcfg/" + key); the server is asked
 * once per process and key, with the version held, and sends a config only when it has a newer
 * one.
 */
public class HttpTaskConfigManager {

	private static final String TAG = "HttpTaskConfigManager";
	private static final String STORE_DIR = "webcfg/";

	private static HttpTaskConfigManager mInstance;

	private Storage mStorage;
	private HashMap<String, JSONObject> mConfigs = new HashMap<String, JSONObject>();
	private Set<String> mChecked = new HashSet<String>();

	public static synchronized HttpTaskConfigManager getInstance(Context context) {
		if (mInstance == null) {
			// Holds the application context when there is one, so the singleton does not keep an
			// activity alive.
			mInstance = new HttpTaskConfigManager(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return mInstance;
	}

	private HttpTaskConfigManager(Context context) {
		mStorage = StorageFactory.getProvider(context, StorageFactory.DEVICE_PROVIDER);
	}

	/**
	 * The config held for a hotel group type, without asking the server; null when there is none.
	 */
	public synchronized JSONObject getHTTPConfig(int type) {
		// Never contacts the server, so it may return an outdated config, or null before the first
		// download.
		return getLocalConfig(TypeUtils.typeToHotelGroup(type));
	}

	/**
	 * The newest config for the key: asks the server on the first call for the key in this
	 * process, and falls back to the one held when the server has nothing newer or can't be
	 * reached. Runs on the task's thread.
	 */
	public JSONObject getNewstHttpConfig(HttpTask task, String configKey) {
		if (TextUtils.isEmpty(configKey)) {
			return null;
		}
		JSONObject local;
		synchronized (this) {
			local = getLocalConfig(configKey);
			// Once a key has been checked in this process, the held config is returned without a
			// request.
			if (local != null && mChecked.contains(configKey)) {
				return local;
			}
		}
		// The progress message is shown only when there is nothing to fall back on and the task is
		// allowed to show UI.
		if (local == null && task != null && !task.silence && !task.neverShowDialog) {
			task.updateCustomMessage("正在更新配置...");
		}
		// An empty version on the first run asks the server for whatever it has.
		String version = local == null ? "" : local.getString("cfg_version");
		try {
			String res = BaseProtocol.createProtocol(BaseProtocol.buildUrl("/webcfg/v1/getconfig"), String.class, null,
					new NameValue("channel", configKey),
					new NameValue("cfg_version", version)).doRequest();
			JSONObject answer = TextUtils.isEmpty(res) ? null : JSON.parseObject(res);
			synchronized (this) {
				// Only stat 1 marks the key as checked. A failed answer or an exception leaves it
				// unchecked, so the next call asks again.
				if (answer != null && answer.getIntValue("stat") == 1) {
					mChecked.add(configKey);
					JSONObject result = answer.getJSONObject("result");
					JSONObject config = result == null ? null : result.getJSONObject("config");
					if (config != null) {
						// Copies the version into the config itself, so the next request sends it
						// and the server answers only with something newer.
						config.put("cfg_version", result.getString("cfg_version"));
						saveConfig(configKey, config);
						return config;
					}
				}
			}
		} catch (Exception e) {
			Debug.error(TAG, "getconfig " + configKey + " failed:" + e);
		}
		// A stat 1 answer without a config also lands here and returns the held one.
		return local;
	}

	/**
	 * The caller must hold the instance lock, because this reads and fills mConfigs.
	 */
	private JSONObject getLocalConfig(String key) {
		JSONObject config = mConfigs.get(key);
		if (config != null) {
			return config;
		}
		InputStream is = mStorage.get(STORE_DIR + key);
		if (is == null) {
			return null;
		}
		try {
			// A file that fails to parse gives null and is not kept in memory, so each call reads
			// it again.
			config = JSON.parseObject(Util.streamToString(is));
			if (config != null) {
				mConfigs.put(key, config);
			}
			return config;
		} catch (Exception e) {
			Debug.error(TAG, "config " + key + " unreadable:" + e);
			return null;
		} finally {
			try {
				is.close();
			} catch (Exception ignored) {
			}
		}
	}

	private void saveConfig(String key, JSONObject config) {
		// Memory is updated first, so if the file write fails the new config is still served for
		// the rest of the process.
		mConfigs.put(key, config);
		try {
			mStorage.set(STORE_DIR + key, new ByteArrayInputStream(config.toJSONString().getBytes("UTF-8")));
		} catch (Exception e) {
			Debug.error(TAG, "config " + key + " not saved:" + e);
		}
	}
}
