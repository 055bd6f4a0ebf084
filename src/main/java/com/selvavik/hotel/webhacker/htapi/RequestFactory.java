/*
 * Builds the signed form for the app interface and decodes its encrypted answers. The two meet
 * through the resultKey: the caller puts it into params before BuildList, then passes it again to
 * decryptResultBytes with the bytes it got back. RandomString makes random letter-and-digit text
 * from SecureRandom.
 */
package com.selvavik.hotel.webhacker.htapi;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.utility.Base64Coder;
import com.selvavik.hotel.utility.MD5;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 酒店集团 app 接口 ("huazhu_app" requests): the parameters go as one JSON text in "data"
 * (Base64), with "time" and "sign" (MD5 of data and time); the JSON carries "resultKey", and the
 * answer comes back as Base64 of AES/ECB/PKCS5Padding with the first 16 bytes of that key.
 */
public class RequestFactory {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * length random letters and digits.
	 */
	public static String RandomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is picked evenly from the 62 in CHARS; a length of 0 gives an empty
			// string.
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * @param extra further form fields sent in clear beside data, time and sign; may be null
	 */
	public static List<NameValuePair> BuildList(Context context, JSONObject params, Map<String, String> extra)
			throws Exception {
		String data = new String(Base64Coder.encode(params.toJSONString().getBytes("UTF-8")), "UTF-8");
		String time = String.valueOf(System.currentTimeMillis());
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("data", data));
		list.add(new BasicNameValuePair("time", time));
		// The sign covers the exact Base64 text and the decimal millisecond time, joined with no
		// separator, so data and time must not change after this line.
		list.add(new BasicNameValuePair("sign", MD5.getMD5(data + time)));
		if (extra != null) {
			for (Map.Entry<String, String> e : extra.entrySet()) {
				// Extra fields come after sign and are not part of it. A key equal to data, time
				// or sign adds a second field of that name rather than replacing the first.
				list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		return list;
	}

	/**
	 * Decodes an answer encrypted with the request's resultKey; an answer that is not (a plain
	 * error page, say) comes back as it is.
	 */
	public static byte[] decryptResultBytes(byte[] bytes, String resultKey) {
		try {
			// Whitespace around the Base64 text, such as a trailing newline, is trimmed before
			// decoding.
			byte[] raw = Base64Coder.decode(new String(bytes, "UTF-8").trim());
			byte[] key = new byte[16];
			// A resultKey shorter than 16 UTF-8 bytes makes arraycopy throw, and like any other
			// failure here the input comes back unchanged.
			System.arraycopy(resultKey.getBytes("UTF-8"), 0, key, 0, 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(raw);
		} catch (Exception e) {
			return bytes;
		}
	}
}
