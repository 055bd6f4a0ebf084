/*
 * Hashes text with the platform's MD5 MessageDigest and writes the 16-byte digest as hex through
 * the HEX table, high nibble first.
 */
package com.selvavik.hotel.utility;

import java.security.MessageDigest;

public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * @return the MD5 of the text's UTF-8 bytes as 32 lowercase hex digits, null for null text
	 */
	public static String getMD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The mask after the shift drops sign extension, so byte -1 (0xff) gives "ff".
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
