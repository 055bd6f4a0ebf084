/*
 * Keeps HTTP client cookies in memory and in one SharedPreferences file per integer type, and
 * copies them into the Android WebView cookie manager. getInstance hands out one shared store per
 * type. addCookie puts live cookies in the in-memory map, saves only persistent ones as
 * hex-encoded serialized SerializableCookie strings, and pushes each to the WebView. When the map
 * is empty, getCookies reloads it from the preference file, and clearExpired prunes that file
 * directly. getCookies() filters by domain only after setCurentRequestUrl has supplied a request
 * URL.
 */
package com.selvavik.hotel.webhacker.fetcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.webhacker.Constants;
import com.selvavik.hotel.webhacker.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class PersistentCookieStore implements CookieStore {
	private static final String TAG = "PersistentCookieStore";

	/**
	 * Cookie preference keys
	 */
	private static final String COOKIE_NAME_PREFIX = "cookie_";
	private static final String COOKIE_PREFS = "CookiePrefsFile";

	/**
	 * In-memory cookies keyed by name and domain; ConcurrentHashMap allows
	 * simple concurrency
	 */
	private Context _context;
	/**
	 * Backing file is named by createPreferName(type); entries are stored under COOKIE_NAME_PREFIX
	 * plus the same key used in _cookies.
	 */
	private SharedPreferences _cookiePrefs;
	/**
	 * Keyed by Util.linkString(name, domain), so a cookie with the same name under a different
	 * domain gets its own entry.
	 */
	private final ConcurrentHashMap<String, Cookie> _cookies;

	/**
	 * One store per type, created lazily under the class lock in getInstance.
	 */
	private static SparseArray<PersistentCookieStore> cookiesPool;
	private int type;
	/**
	 * Stays null until setCurentRequestUrl is called, and while it is empty getCookies() returns
	 * every cookie unfiltered.
	 */
	private String currentRequestUrl;

	public static synchronized PersistentCookieStore getInstance(Context context, int type) {
		if (cookiesPool == null) {
			cookiesPool = new SparseArray<PersistentCookieStore>();
		}
		// The get-then-put runs inside the synchronized method, so two callers cannot create two
		// stores for the same type.
		if (cookiesPool.get(type) == null) {
			PersistentCookieStore cookies = new PersistentCookieStore(context, type);
			cookiesPool.put(type, cookies);
		}
		return cookiesPool.get(type);
	}

	public static synchronized void clearCookies(Context context, int type) {
		// Clears the preference file even when no instance exists for this type, so cookies
		// persisted by an earlier process are removed too.
		SharedPreferences prefs = context.getSharedPreferences(createPreferName(type), 0);
		if (prefs != null) {
			prefs.edit().clear().commit();
		}

		if (cookiesPool != null) {
			PersistentCookieStore cookies = cookiesPool.get(type);
			if (cookies != null)
				cookies.clear();
		}
	}

	public static synchronized void clearAllCookies(Context context) {
		// Uses each BRANDS entry as a type to find its preference file; pooled stores are then
		// cleared separately below.
		for (int i = 0; i < Constants.BRANDS.length; i++) {
			SharedPreferences prefs = context.getSharedPreferences(createPreferName(Constants.BRANDS[i]), 0);
			if (prefs != null) {
				prefs.edit().clear().commit();
			}

		}
		if (cookiesPool != null) {
			for (int i = 0; i < cookiesPool.size(); i++) {
				PersistentCookieStore cookies = cookiesPool.valueAt(i);
				if (cookies != null)
					cookies.clear();
			}

		}
	}

	/**
	 * Construct a persistent cookie store.
	 * 
	 * @param context
	 *            Context to attach cookie store to
	 */
	public PersistentCookieStore(Context context, int type) {
		_context = context;
		this.type = type;
		_cookiePrefs = _context.getSharedPreferences(createPreferName(type), Context.MODE_PRIVATE);
		_cookies = new ConcurrentHashMap<String, Cookie>();
		Date now = new Date();
		// The map is still empty here, so clearExpired takes its preference branch and prunes
		// expired entries from disk without loading anything into memory.
		clearExpired(now);
	}

	public void setCurentRequestUrl(String url) {
		this.currentRequestUrl = url;
	}

	public static String createPreferName(int type) {
		return "hotel_cookies_" + type;
	}

	private String createCookieName(String domain, String name) {
		return Util.linkString(name, domain);
	}

	@Override
	public void addCookie(Cookie cookie) {
		addCookie(cookie, true);
	}

	private void addCookie(Cookie cookie, boolean synchToWebView) {
		// The domain passes through Utils.getDomainName before the key is built, so variants of
		// one host can map to one key.
		String name = createCookieName(Utils.getDomainName(cookie.getDomain()), cookie.getName());
		SharedPreferences.Editor editor = _cookiePrefs.edit();

		Date now = new Date();
		if (!cookie.isExpired(now)) {
			_cookies.put(name, cookie);
			// Cookies without an expiry date are not persistent, so they live only in memory and
			// are lost when the process ends.
			if (cookie.isPersistent()) {
				editor.putString(COOKIE_NAME_PREFIX + name, encodeCookie(new SerializableCookie(cookie)));
				editor.commit();
		}
		} else { //删除该cookie
			_cookies.remove(name);
			editor.remove(COOKIE_NAME_PREFIX + name);
			editor.commit();
			Debug.log(TAG, "remove expire cookie:" + name);
		}

		if (synchToWebView) {
			// Passes true so CookieSyncManager flushes right away after this single cookie.
			synchCookieToWebView(cookie, true); // 同步至webviewer
		}

		Debug.log(TAG,
				Util.linkString("======addCookie=====\n", cookie.getDomain(), ":", cookie.getValue()));
	}

	@Override
	public void clear() {
		// Clear cookies from persistent store
		SharedPreferences.Editor editor = _cookiePrefs.edit();
		editor.clear();
		editor.commit();

		// Clear cookies from local store
		_cookies.clear();
	}
	
	/**
	 * 删除一个cookie
	 * @param domain
	 * @param name
	 */
	public void removeCookie(String domain, String name) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		String cookieName = createCookieName(domain, name);
		SharedPreferences.Editor editor = _cookiePrefs.edit();
		// With a loaded map, the stored entry is removed only if the map held the cookie; with an
		// empty map, the stored entry is removed unconditionally.
		if (_cookies != null && _cookies.size() > 0) {
			if (_cookies.remove(cookieName) != null) {
				editor.remove(COOKIE_NAME_PREFIX + cookieName);
			}
		} else {
			editor.remove(COOKIE_NAME_PREFIX + cookieName);
		}
		editor.commit();
	}


	@Override
	public boolean clearExpired(Date date) {
		boolean clearedAny = false;
		SharedPreferences.Editor editor = _cookiePrefs.edit();
		// A populated map is taken as the full set, so the preference file is scanned only when
		// nothing is loaded in memory.
		if (_cookies != null && _cookies.size() > 0) {
			for (Map.Entry<String, Cookie> item : _cookies.entrySet()) {
				String name = item.getKey();
				Cookie cookie = item.getValue();
				if (cookie.isExpired(date)) {
					String cookieName = createCookieName(cookie.getDomain(), cookie.getName());
					_cookies.remove(cookieName);
					editor.remove(COOKIE_NAME_PREFIX + cookieName);

					clearedAny = true;
				}
			}
		} else {

			// Preference keys already include COOKIE_NAME_PREFIX, so each is removed as it stands;
			// entries that fail to decode return null and are kept.
			Map<String, ?> prefs = _cookiePrefs.getAll();
			if (prefs == null || prefs.size() <= 0)
				return clearedAny;
			Set<String> keySet = prefs.keySet();

			// stored keys already carry the cookie prefix
			for (String key : keySet) {
				String encodedCookie = _cookiePrefs.getString(key, null);

				if (encodedCookie != null) {
					Cookie cookie = decodeCookie(encodedCookie);
					if (cookie != null && cookie.isExpired(date)) {
						editor.remove(key);
						clearedAny = true;
					}
				}
			}
		}

		editor.commit();
		return clearedAny;
	}

	public void synchCookiesToWebView() {
		// getCookies(false) is called for its side effect: it reloads _cookies from preferences
		// when empty, so the loop below has cookies to push.
		int size = Util.getListSize(this.getCookies(false));
		if (size > 0) {
			try {
				StringBuilder cookiesBuffer = new StringBuilder();
				for (Cookie cookie : _cookies.values()) {
					if (cookie != null && !cookie.isExpired(new Date())) {
						// Passes false for each cookie and syncs once after the loop, not once per
						// cookie.
						synchCookieToWebView(cookie, false);
					}
				}
				CookieSyncManager.getInstance().sync();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 同步至webviewer
	 * @param cookie
	 * @param sync
	 */
	public void synchCookieToWebView(Cookie cookie, boolean sync) {
		// CookieSyncManager.getInstance needs createInstance to have run first; calling it again
		// each time is harmless.
		CookieSyncManager.createInstance(InnmallAppContext.context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Builds a Set-Cookie-style string, for example name "sid", value "42", domain "a.com"
		// gives "sid=42; domain=a.com".
		String cookieName = Util.linkString(cookie.getName(), "=", cookie.getValue(), "; ", "domain=", cookie.getDomain());
		Debug.log("CookieStore", Util.linkString("set cookie in domain:", cookie.getDomain(), "\n", cookieName));
		cookieManager.setCookie(cookie.getDomain(), cookieName);
	
		if (sync) {
			CookieSyncManager.getInstance().sync();
		}
	}

	public void getCookiesFromWebView(String url, CookieManager cookieManager) {
		if (cookieManager == null || TextUtils.isEmpty(url))
			return;
		try {
			String cookieStr = cookieManager.getCookie(url);
			Uri uri = Uri.parse(url);
			// WebView cookie strings carry no domains, so every parsed cookie is given the URL's
			// host.
			String domain = uri.getHost();
			if (!TextUtils.isEmpty(cookieStr)) {
				String[] kvs = cookieStr.split(";");
				if (kvs != null && kvs.length > 0) {
					for (String kv : kvs) {
						if (!TextUtils.isEmpty(kv)) {
							kv = kv.trim();
							int index = kv.indexOf("=");
							// Skips pairs with nothing before or after "="; for "sid=42" index is
							// 3, giving key "sid" and value "42", while "=42" and "sid=" are
							// dropped.
							if (index > 0 && index < kv.length() - 1) {
								String key = kv.substring(0, index);
								String value = kv.substring(index + 1);
								BasicClientCookie cookie = new BasicClientCookie(key, value);
								cookie.setDomain(domain);
								// false keeps cookies that came from the WebView from being
								// written back to it; without an expiry date they stay in memory
								// only.
								addCookie(cookie, false);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public String getCookiesAsString() {
		int size = _cookies.size();
		if (_cookies != null && size > 0) {
			try {
				StringBuilder cookiesBuffer = new StringBuilder();
				// Produces a Cookie header value such as "a=1; b=2", leaving out expired entries.
				for (Cookie cookie : _cookies.values()) {
					if (cookie != null && !cookie.isExpired(new Date())) {
						if (cookiesBuffer.length() > 0) {
							cookiesBuffer.append("; ");
						}
						cookiesBuffer.append(cookie.getName());
						cookiesBuffer.append("=");
						cookiesBuffer.append(cookie.getValue());
					}
				}
				String result = cookiesBuffer.toString();
				return result;
			} catch (Exception e) {
			}
		}
		return "";
	}

	@Override
	public List<Cookie> getCookies() {
		// The interface method filters by the request domain when currentRequestUrl is set.
		return getCookies(true);
	}
	
	/**
	 * get cookies， keys equals with current domain 
	 * @return
	 */
	public List<Cookie> getCookies(boolean keysEqualWithDomain) {
		// 当缓存为空时从preference中恢复
		boolean recoverUnused = _cookies == null || _cookies.size() <= 0;
		if (recoverUnused) {
			// Recovery strips COOKIE_NAME_PREFIX so keys line up with the ones addCookie puts in
			// the map; keys without the prefix are ignored.
			Map<String, ?> prefs = _cookiePrefs.getAll();
			if (prefs == null || prefs.size() <= 0)
				return new ArrayList<Cookie>(1);
			Set<String> keySet = prefs.keySet();
			for (String key : keySet) {
				String encodedCookie = _cookiePrefs.getString(key, null);
				if (encodedCookie != null) {
					Cookie cookie = decodeCookie(encodedCookie);
					if (cookie != null && key.startsWith(COOKIE_NAME_PREFIX)) {
						_cookies.put(key.substring(COOKIE_NAME_PREFIX.length(), key.length()), cookie);
					}
				}
			}
		}
		List<Cookie> result = new ArrayList<Cookie>(_cookies.size());
		try {
			if (keysEqualWithDomain && !TextUtils.isEmpty(currentRequestUrl)) {
				for (Map.Entry<String, Cookie> entry : _cookies.entrySet()) {
					if (entry == null)
						continue;
					String key = entry.getKey();
					Cookie cookie = entry.getValue();

					String cookieDomain = cookie.getDomain();
					String requestDomain = Utils.getDomainName(currentRequestUrl);

					boolean matchDomain = true;
					// a cookie with an empty domain always matches
					if (!TextUtils.isEmpty(cookieDomain)) {
						if (cookieDomain.startsWith(".")) {
							cookieDomain = cookieDomain.substring(1);
						}
						cookieDomain = Utils.getDomainName(cookieDomain);
						matchDomain = requestDomain.contains(cookieDomain);
						if (!matchDomain) {
							Debug.log("cookie", Util.linkString("cookie dnt match domain: ",
									" requestDomain:", requestDomain, ",cookieDomain:", cookieDomain));
						}
					}

					if (matchDomain)
						result.add(cookie);
				}
			} else
				result.addAll(_cookies.values());
		} catch (Exception e) {
			// If filtering throws, every cookie is returned, so a failure never yields an empty
			// list.
			result.addAll(_cookies.values());
		}
		return result;
	}

	protected String encodeCookie(SerializableCookie cookie) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			ObjectOutputStream outputStream = new ObjectOutputStream(os);
			outputStream.writeObject(cookie);
		} catch (Exception e) {
			// Returns null on serialization failure instead of a partial encoding.
			return null;
		}

		return byteArrayToHexString(os.toByteArray());
	}

	protected Cookie decodeCookie(String cookieString) {

		try {
			byte[] bytes = hexStringToByteArray(cookieString);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
			//ByteArrayInputStream不需要finally关闭
			Cookie cookie = null;
			try {
				ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
				// SerializableCookie.readObject rebuilds a BasicClientCookie, which getCookie
				// returns; a corrupt payload ends up as null.
				cookie = ((SerializableCookie) objectInputStream.readObject()).getCookie();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cookie;
		} catch (Exception e) {
		}
		return null;
	}

	// Simple byte array <-> hex conversions for storing cookies as strings.
	// Can be overridden if you like!
	protected String byteArrayToHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (byte element : bytes) {
			int v = element & 0xff;
			// Pads to two digits so every byte takes exactly two characters: byte 10 gives "0A",
			// and byte -1 masks to 255 and gives "FF".
			if (v < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString().toUpperCase();
	}

	protected byte[] hexStringToByteArray(String s) throws StringIndexOutOfBoundsException {
		int length = s.length();
		byte[] b = new byte[length / 2];
		for (int i = 0; i < length; i += 2) {
			// Combines each character pair as high and low nibble, for example "0A" gives (0 << 4)
			// + 10 = 10; odd-length input throws on the last charAt, which decodeCookie turns into
			// null.
			b[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return b;
	}
}
