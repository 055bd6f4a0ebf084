/*
 * Stateless helpers for null-tolerant access to collections and text, converting streams and
 * objects to bytes, parsing urls and versions, calling system services, cleaning the cache and
 * decoding bitmaps within a size limit. Most helpers return a neutral value (0, "", null or the
 * input itself) for null or failing input instead of throwing. Bitmap loading works in two steps:
 * a power-of-two sample size is chosen from the image's bounds, and fitLength scales the rest of
 * the way.
 */
package com.selvavik.hotel.utility;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selvavik.hotel.model.KeyValueModel;
import com.selvavik.hotel.tinker.util.InnmallAppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class Util {

	/** Words in a map place's name that mark it as a hotel of some other company. */
	private static final String[] COMPETE_WORDS = {"酒店", "宾馆", "旅馆", "旅店", "客栈", "招待所"};

	public static int getListSize(Collection<?> list) {
		return list == null ? 0 : list.size();
	}

	public static int getArrayLength(Object[] array) {
		return array == null ? 0 : array.length;
	}

	/**
	 * Joins the values' string forms, e.g. linkString("a", 1, null) gives "a1null".
	 */
	public static String linkString(Object... values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (Object value : values) {
				sb.append(value);
			}
		}
		return sb.toString();
	}

	/**
	 * @return the value's string form, or "" when the map or the value is missing
	 */
	public static String getStrInMap(Map<String, ?> map, String key) {
		if (map == null) {
			return "";
		}
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	public static String notNullStr(String s) {
		return s == null ? "" : s;
	}

	/** Empty, or the text "null". */
	public static boolean isTextNull(String s) {
		// " NULL " counts as null because the check trims and ignores case. Null text is caught by
		// isEmpty before trim runs.
		return TextUtils.isEmpty(s) || "null".equalsIgnoreCase(s.trim());
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String streamToString(InputStream is) throws IOException {
		return new String(inputStreamToBytes(is), "UTF-8");
	}

	/** Reads the whole stream and closes it. */
	public static byte[] inputStreamToBytes(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads up to 4 KB at a time until read returns -1, so the whole stream is held in
			// memory.
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closing in finally closes the caller's stream even when reading throws.
			is.close();
		}
	}

	/** The text's UTF-8 bytes, gzip-compressed. */
	public static byte[] gzipCompressText(String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(text.getBytes("UTF-8"));
		// close writes the gzip trailer, so reading out before it would give an incomplete stream.
		gzip.close();
		return out.toByteArray();
	}

	/**
	 * Java serialization of a Serializable object; null when it cannot be written.
	 */
	public static byte[] serializeObj(Object obj) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(out);
			// An object that is not Serializable throws NotSerializableException, which is an
			// IOException and ends in null here.
			oos.writeObject(obj);
			oos.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reverses serializeObj; null for null or unreadable data.
	 */
	public static Object deserialize(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			// The class of the stored object must be on this classpath. An unknown class throws
			// ClassNotFoundException, which is caught and gives null.
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** UTF-8 url decoding; text that cannot be decoded is returned as it is. */
	public static String urlDecode(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		try {
			// URLDecoder also turns '+' into a space, e.g. "a+b%20c" gives "a b c".
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * @return the decoded query parameter of the url, or null when absent
	 */
	public static String getUrlQueryParameter(String name, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			return Uri.parse(url).getQueryParameter(name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Drops control characters such as line breaks and tabs, which break JSON parsing of text
	 * taken from a page.
	 */
	public static String sieveWebText(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// isISOControl covers U+0000 to U+001F and U+007F to U+009F, so printable text,
			// including CJK, stays.
			if (!Character.isISOControl(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The signature stored with an id: the MD5 of its text. */
	public static String signText(String text) {
		return MD5.getMD5(text);
	}

	/**
	 * Compares dotted versions part by part as numbers: "4.10.0" is greater than "4.9". Missing or
	 * non-numeric parts count as 0, so "" is less than "4.0.0".
	 */
	public static int compareVersion(String v1, String v2) {
		String[] a = v1 == null ? new String[0] : v1.split("\\.");
		String[] b = v2 == null ? new String[0] : v2.split("\\.");
		int n = Math.max(a.length, b.length);
		for (int i = 0; i < n; i++) {
			// e.g. "4.10.0" against "4.9": part 1 compares 10 with 9 and gives 1. A part missing
			// from the shorter version counts as 0.
			int x = i < a.length ? versionPart(a[i]) : 0;
			int y = i < b.length ? versionPart(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int versionPart(String part) {
		int value = 0;
		// Only leading digits are read, so "2beta" counts as 2 and "rc1" as 0.
		for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
			value = value * 10 + (part.charAt(i) - '0');
		}
		return value;
	}

	/**
	 * Whether a map place is another company's hotel, so it is not offered as a place to search
	 * around.
	 */
	public static boolean isCompete(String sitename) {
		if (TextUtils.isEmpty(sitename)) {
			return false;
		}
		for (String word : COMPETE_WORDS) {
			if (sitename.contains(word)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows a number as a whole number, e.g. "1200.00" gives "1200". Other text is returned as it
	 * is.
	 */
	public static String inttext(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		try {
			// The cast to long drops the fraction toward zero, e.g. "99.9" gives "99" and "-1.5"
			// gives "-1".
			return String.valueOf((long) Double.parseDouble(s.trim()));
		} catch (NumberFormatException e) {
			return s;
		}
	}

	/** Hides the middle of a phone number: "13812345678" gives "138****5678". */
	public static String maskPhone(String phone) {
		// Null and numbers shorter than 11 characters come back unchanged. Longer ones keep their
		// first three and last four characters.
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/**
	 * @return the value of the first entry whose key equals the key, or "" when there is none
	 */
	public static String getValueByKey(String key, List<KeyValueModel> list) {
		if (list != null) {
			for (KeyValueModel kv : list) {
				if (kv != null && TextUtils.equals(key, kv.getKey())) {
					return kv.getValue();
				}
			}
		}
		return "";
	}

	public static HashMap<String, Object> list2map(List<KeyValueModel> list) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (list != null) {
			for (KeyValueModel kv : list) {
				if (kv != null) {
					// A later entry with the same key overwrites an earlier one here, while
					// getValueByKey returns the first.
					map.put(kv.getKey(), kv.getValue());
				}
			}
		}
		return map;
	}

	/**
	 * Matches a collection's items against a value.
	 */
	public interface InnComparator<T> {
		/** @return 0 when the item matches */
		int compare(T item, Object value);
	}

	/**
	 * @return the first item the comparator matches with the value, or null
	 */
	public static <T> T findObjInCollection(Collection<T> collection, InnComparator<T> comparator, Object value) {
		if (collection != null) {
			for (T item : collection) {
				// The comparator is called for every item, null items included, and it must be
				// non-null whenever the collection is.
				if (comparator.compare(item, value) == 0) {
					return item;
				}
			}
		}
		return null;
	}

	/** A new instance made with the public no-argument constructor; null when that fails. */
	public static Object getClassInstanse(Class<?> type) {
		try {
			return type.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// The network must be connected, not only connecting. No active network gives false.
		return info != null && info.isConnected();
	}

	public static void copyText(CharSequence text) {
		ClipboardManager cm = (ClipboardManager) InnmallAppContext.context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the clipboard's content with the text under the label "text". Uses the app-wide
		// context, which must already be set.
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public static void closeInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Whether this is the app's main process, so push is registered once.
	 */
	public static boolean shouldInit(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String mainProcessName = context.getPackageName();
		int myPid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// The main process is the one whose pid is this process's and whose name equals the
			// package name. Other processes of the app carry a suffixed name and fail this check.
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/** Deletes everything in the app's cache dir. */
	public static void trimCache(Context context) {
		File dir = context.getCacheDir();
		if (dir != null && dir.isDirectory()) {
			deleteChildren(dir);
		}
	}

	private static void deleteChildren(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Directories are emptied before they are deleted because File.delete removes only
				// empty directories. The cache dir itself is kept, and failed deletes are ignored.
				deleteChildren(child);
			}
			child.delete();
		}
	}

	public static Bitmap createCroppedBitmap(Bitmap src, int x, int y, int width, int height) {
		// createBitmap throws when the rectangle reaches outside src.
		return Bitmap.createBitmap(src, x, y, width, height);
	}

	/** JPEG bytes at the given quality; null for a null bitmap. */
	public static byte[] bitmap2byte(Bitmap bitmap, int quality) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	/**
	 * Decodes a local image so that its longer side is at most maxLength pixels.
	 */
	public static Bitmap getBitmapFromLocal(String path, int maxLength) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the size, with no pixels, so the sample size can be chosen
		// before memory is spent.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, maxLength);
		opts.inJustDecodeBounds = false;
		// An unreadable file gives null: its sizes come back as -1, the sample stays 1, and
		// fitLength passes the null through.
		return fitLength(BitmapFactory.decodeFile(path, opts), maxLength);
	}

	/**
	 * Decodes image bytes so that the longer side is at most maxLength pixels.
	 */
	public static Bitmap byte2Bitmap(byte[] data, int maxLength) {
		// Undecodable data gives null in the same way, through fitLength.
		if (data == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, maxLength);
		opts.inJustDecodeBounds = false;
		return fitLength(BitmapFactory.decodeByteArray(data, 0, data.length, opts), maxLength);
	}

	private static int sampleSize(int width, int height, int maxLength) {
		int sample = 1;
		int longer = Math.max(width, height);
		// Doubles the sample while the reduced longer side still reaches maxLength. e.g. for 4000
		// px and maxLength 1000, 4000/2 and 4000/4 are at least 1000 but 4000/8 is not, so the
		// sample is 4 and the decode is 1000 px.
		while (maxLength > 0 && longer / (sample * 2) >= maxLength) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Power-of-two sampling can leave the bitmap too large, e.g. 3000 px at maxLength 1000 gives
	 * sample 2 and 1500 px. This scales the rest of the way and keeps the aspect ratio.
	 */
	private static Bitmap fitLength(Bitmap bm, int maxLength) {
		if (bm == null || maxLength <= 0) {
			return bm;
		}
		int longer = Math.max(bm.getWidth(), bm.getHeight());
		if (longer <= maxLength) {
			return bm;
		}
		float scale = maxLength / (float) longer;
		// At least 1 px, so a very thin image never asks createScaledBitmap for a zero size, which
		// throws.
		int w = Math.max(1, Math.round(bm.getWidth() * scale));
		int h = Math.max(1, Math.round(bm.getHeight() * scale));
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}
}
