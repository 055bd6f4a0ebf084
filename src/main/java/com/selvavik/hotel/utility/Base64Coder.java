/*
 * Converts between bytes and Base64 text with two tables built once at class load: MAP1 turns a
 * 6-bit value into its character and MAP2 turns a character back into its value. The string
 * helpers wrap the byte methods with UTF-8.
 */
package com.selvavik.hotel.utility;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks). Decoding skips characters
 * outside the alphabet, such as line breaks. Plain Java, so it works on every API level.
 */
public class Base64Coder {

	private static final char[] MAP1 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static final byte[] MAP2 = new byte[128];

	static {
		for (int i = 0; i < MAP2.length; i++) {
			// Every slot starts at -1 so that decode can tell characters outside the alphabet and
			// skip them.
			MAP2[i] = -1;
		}
		for (int i = 0; i < 64; i++) {
			MAP2[MAP1[i]] = (byte) i;
		}
	}

	public static byte[] encode(byte[] in) {
		// Each started group of three input bytes gives four characters, e.g. 4 bytes give
		// (4+2)/3*4 = 8.
		int oLen = (in.length + 2) / 3 * 4;
		byte[] out = new byte[oLen];
		int ip = 0;
		int op = 0;
		while (ip < in.length) {
			int i0 = in[ip++] & 0xff;
			// -1 marks a byte missing at the end of the input, and the writes below then put '='
			// in its place.
			int i1 = ip < in.length ? in[ip++] & 0xff : -1;
			int i2 = ip < in.length ? in[ip++] & 0xff : -1;
			int b1 = i1 < 0 ? 0 : i1;
			int b2 = i2 < 0 ? 0 : i2;
			out[op++] = (byte) MAP1[i0 >>> 2];
			out[op++] = (byte) MAP1[((i0 & 3) << 4) | (b1 >>> 4)];
			out[op++] = (byte) (i1 < 0 ? '=' : MAP1[((b1 & 0xf) << 2) | (b2 >>> 6)]);
			out[op++] = (byte) (i2 < 0 ? '=' : MAP1[b2 & 0x3f]);
		}
		return out;
	}

	public static byte[] decode(String s) {
		int[] sextets = new int[s.length()];
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '=') {
				break;
			}
			if (c < 128 && MAP2[c] >= 0) {
				sextets[n++] = MAP2[c];
			}
		}
		// Every 4 sextets make 3 bytes, and a tail of 2 or 3 sextets makes 1 or 2 bytes, e.g. 6
		// sextets give 6*3/4 = 4 bytes.
		byte[] out = new byte[n * 3 / 4];
		int op = 0;
		int ip = 0;
		while (op < out.length) {
			int s0 = sextets[ip++];
			int s1 = ip < n ? sextets[ip++] : 0;
			int s2 = ip < n ? sextets[ip++] : 0;
			int s3 = ip < n ? sextets[ip++] : 0;
			out[op++] = (byte) ((s0 << 2) | (s1 >>> 4));
			if (op < out.length) {
				out[op++] = (byte) (((s1 & 0xf) << 4) | (s2 >>> 2));
			}
			if (op < out.length) {
				out[op++] = (byte) (((s2 & 3) << 6) | s3);
			}
		}
		return out;
	}

	/** Encodes the text's UTF-8 bytes. */
	public static String encodeString(String s) {
		try {
			return new String(encode(s.getBytes("UTF-8")), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** Decodes to bytes and reads them as UTF-8 text. */
	public static String decodeString(String s) {
		try {
			return new String(decode(s), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
