/*
 * Keeps one session per int type in a static SparseArray. Each session is backed by the
 * SharedPreferences file "hotel_session_<type>", an in-memory data map, and a LoginFlag per login
 * type. login stores the type in a "|"-joined list along with its timeout in seconds and start
 * time in milliseconds. isLogin uses the cached flag, rebuilds it from storage when it is absent,
 * and logs out once the time has run out.
 */
package com.selvavik.hotel.webhacker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.AESCoder;
import com.selvavik.hotel.utility.Preferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebSession {

	private static final String TAG = "WebSession";
	/**
	 * Default session length in seconds (7 * 60 = 420), which becomes a duration of 420000 ms.
	 */
	public static final long SESSION_EXPIRE_INTERVAL = 7 * 60;
	private int type;

	/**
	 * Created lazily. It may hold null values, which are never written to preferences.
	 */
	private Map<String, Object> _sessionData;

	private String DIR_SETTING;
	private HashMap<String, LoginFlag> loginFlagMap = new HashMap<String, WebSession.LoginFlag>(3);
	private Context _context = null;

	private WebSession(Context context, int type) {
		this._context = context;
		this.type = type;
		DIR_SETTING = createPreferName(type);
	}

	public void addSessionData(String key, Object value) {
		if (_sessionData == null) {
			_sessionData = new HashMap<String, Object>();
		}
		_sessionData.put(key, value);
		if (value != null) {
			Preferences.saveString(_context, DIR_SETTING, key, value.toString());
		}
	}

	public Map<String, Object> getSessionData() {
		if (_sessionData == null) {
			_sessionData = new HashMap<String, Object>();
		}
		return _sessionData;
	}

	private static SparseArray<WebSession> sessionsPool;

	/**
	 * The context is used only the first time a type is requested; later calls return the pooled
	 * instance. The method is synchronized, so concurrent first calls create a single instance.
	 */
	public static synchronized WebSession getInstance(Context context, int type) {
		if (sessionsPool == null) {
			sessionsPool = new SparseArray<WebSession>();
		}
		if (sessionsPool.get(type) == null) {
			sessionsPool.put(type, new WebSession(context, type));
		}
		return sessionsPool.get(type);
	}

	public static synchronized SparseArray<WebSession> getAllCookies() {
		return sessionsPool;
	}

	public static String createPreferName(int type) {
		return "hotel_session_" + type;
	}

	public void login(String loginType) {
		login(loginType, String.valueOf(SESSION_EXPIRE_INTERVAL));
	}

	public void login(String loginType, String timeout) {
		Log.d(TAG, "===================== login =================");
		LoginFlag loginflag = new LoginFlag();
		loginflag.loginTime = System.currentTimeMillis();
		try {
			// timeout is a number of seconds given as text: "300" gives 300000 ms, and a
			// non-numeric value falls back to 420000 ms.
			loginflag.duration = Integer.parseInt(timeout) * 1000L;
		} catch (Exception e) {
			loginflag.duration = SESSION_EXPIRE_INTERVAL * 1000L;
		}
		String key = "client_logintypes";
		String logintypes = getLocalValue(key);

		if (!TextUtils.isEmpty(logintypes)) {
			if (!logintypes.contains(loginType)) {
				logintypes += "|" + loginType;
			}
		} else {
			logintypes = loginType;
		}
		setLocalValue(key, logintypes);

		setLocalValue(loginType + "_session.timeout", timeout);
		setLocalValue(loginType + "_client_logintime", loginflag.loginTime + "");

		loginFlagMap.put(loginType, loginflag);
	}

	public void setLastRequest12306Time(long loginTime) {
	}

	public void logout(boolean clean) {
		Log.d(TAG, "===================== logout =================");
		// Drops the flags of every type, not only the expired one.
		loginFlagMap.clear();
		// 删除本地存储的session数据
		SharedPreferences sp = InnmallAppContext.context.getSharedPreferences(DIR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if (clean) {
			editor.clear();
			editor.commit();
			// 要删除内存中的Session
			if (_sessionData != null) {
				_sessionData.clear();
			}
		} else {
			// Without clean, only the timeout and login-time keys of every listed type are
			// removed, so other stored session data survives.
			String types = sp.getString("client_logintypes", "");
			if (!TextUtils.isEmpty(types)) {
				String[] strs = types.split("\\|");
				for (String s : strs) {
					editor.remove(s + "_session.timeout");
					editor.remove(s + "_client_logintime");
				}
			}
			editor.remove("client_logintypes");
			editor.commit();
		}
	}

	public boolean isLogin(String loginType) {

		LoginFlag flag = null;
		if (loginFlagMap != null) {
			flag = loginFlagMap.get(loginType);
		}

		if (flag == null) {
			String key = "client_logintypes";
			String logintypes = getLocalValue(key);
			if (TextUtils.isEmpty(logintypes) || !logintypes.contains(loginType)) {
				return false;
			} else {
				// With no cached flag, the flag is rebuilt from storage. A missing or unparsable
				// time or timeout means the type is not logged in.
				String loginTimeStr = getLocalValue(loginType + "_client_logintime");
				String timeOutStr = getLocalValue(loginType + "_session.timeout");
				if (!TextUtils.isEmpty(loginTimeStr) && !TextUtils.isEmpty(timeOutStr)) {
					try {
						flag = new LoginFlag();
						flag.duration = Long.parseLong(timeOutStr) * 1000L;
						flag.loginTime = Long.parseLong(loginTimeStr);
					} catch (Exception e) {
						return false;
					}
				} else {
					return false;
				}
			}

		}
		// Example: with timeout 420 and a login 400000 ms ago, 400000 <= 420000, so the session is
		// still logged in. At 430000 ms, logout(false) clears the stored login data of every type
		// and false is returned.
		if (flag.loginTime > 0) {
			long now = System.currentTimeMillis();
			long sessionSleepTime = now - flag.loginTime;
			Log.d(TAG, "session sleep time:" + String.valueOf(sessionSleepTime));
			if (sessionSleepTime <= flag.duration) {
				return true;
			} else {
				logout(false);
			}

		}
		return false;
	}

	public String getValue(String key) {
		String value = "";
		// 先从内存中取得session value
		if (_sessionData != null && _sessionData.containsKey(key) && _sessionData.get(key) != null) {
			value = _sessionData.get(key).toString();
		}
		if (TextUtils.isEmpty(value)) {
			// 内存中没值，从本地存储中取
			value = Preferences.getString(InnmallAppContext.context, DIR_SETTING, key, "");
		}
		return value;
	}

	public void setLocalValue(String key, String value) {
		if (!TextUtils.isEmpty(key) && key.contains("passw")) {
			try {
				value = "hl_encrypt_" + AESCoder.encryptToHex(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// username/passwd and session.username/session.passwd are mirrored, so both names hold the
		// same stored value, which is encrypted for the passwd keys.
		Preferences.saveString(_context, DIR_SETTING, key, value);
		if (TextUtils.equals(key, "username")) {
			Preferences.saveString(_context, DIR_SETTING, "session.username", value);

		} else if (TextUtils.equals(key, "passwd")) {
			Preferences.saveString(_context, DIR_SETTING, "session.passwd", value);
		} else if (TextUtils.equals(key, "session.username")) {
			Preferences.saveString(_context, DIR_SETTING, "username", value);
		} else if (TextUtils.equals(key, "session.passwd")) {
			Preferences.saveString(_context, DIR_SETTING, "passwd", value);
		}
	}

	public String getLocalValue(String key) {
		String value = Preferences.getString(_context, DIR_SETTING, key, "");
		if (value.startsWith("hl_encrypt_")) {
			try {
				String encrypted = value.substring("hl_encrypt_".length());
				value = AESCoder.decryptHex(encrypted);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public Map<String, Object> getAllLocalSessionData() {
		// Entries are removed from the returned map itself. Credentials still appear here through
		// their "session." mirrors.
		Map<String, Object> sessionData = Preferences.getAll(_context, DIR_SETTING);
		if (sessionData != null && sessionData.size() > 0) {
			Iterator<String> it = sessionData.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				// 如果不是以session为开头的key值，从数据集中去掉
				if (TextUtils.isEmpty(key) || !key.startsWith("session.")) {
					it.remove();
				}
			}
		}
		return sessionData;
	}

	public String getPreferName() {
		return DIR_SETTING;
	}

	public String getPassword() {
		// Uses the "password" key, stored as hex without the hl_encrypt_ prefix. An empty value or
		// a decryption failure gives null.
		String result = Preferences.getString(_context, DIR_SETTING, "password", "");
		if (TextUtils.isEmpty(result)) {
			return null;
		} else {
			try {
				return AESCoder.decryptHex(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setPassword(String password) {
		String encryptPwd = password;
		if (!TextUtils.isEmpty(password)) {
			try {
				encryptPwd = AESCoder.encryptToHex(password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Preferences.saveString(_context, DIR_SETTING, "password", encryptPwd);
	}

	public String getUsername() {
		String result = Preferences.getString(_context, DIR_SETTING, "username", "");
		if (TextUtils.isEmpty(result)) {
			return null;
		} else {
			return result;
		}
	}

	public static void clearAll(Context context) {
		// Clears the file of every type in Constants.BRANDS, then logout(true) clears each pooled
		// session's file and memory. The pooled instances stay in the pool.
		for (int b : Constants.BRANDS) {
			SharedPreferences sp = context.getSharedPreferences(createPreferName(b), Context.MODE_PRIVATE);
			if (sp != null) {
				sp.edit().clear().commit();
			}
		}
		if (sessionsPool != null && sessionsPool.size() > 0) {
			for (int i = 0; i < sessionsPool.size(); i++) {
				WebSession session = sessionsPool.valueAt(i);
				if (session != null) {
					session.logout(true);
				}
			}
		}
	}

	static class LoginFlag {
		public long loginTime;
		public long duration;

	}

}
