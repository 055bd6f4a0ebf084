/*
 * Encrypts and decrypts byte arrays with AES and wraps this for text. Text becomes UTF-8 bytes, is
 * encrypted, then written as hex. decryptHex reads the hex back into bytes, decrypts them and
 * decodes UTF-8. A new Cipher is made on every call, so calls share no cipher state.
 */
package com.selvavik.hotel.utility;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the UTF-8 bytes of the key string as the key (16 characters give
 * AES-128). The one-argument forms use the app key from EncryptUtil.
 */
public class AESCoder {

	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static byte[] encryptTobyte(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The key's byte length sets the AES size: 16, 24 or 32 bytes; any other length makes init
		// throw InvalidKeyException.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
		return cipher.doFinal(data);
	}

	public static byte[] decryptByte(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
		return cipher.doFinal(data);
	}

	/**
	 * Encrypts the text's UTF-8 bytes with the app key; the result is uppercase hex.
	 */
	public static String encryptToHex(String text) throws Exception {
		return toHex(encryptTobyte(text.getBytes("UTF-8"), EncryptUtil.getKey()));
	}

	/**
	 * Reverses encryptToHex.
	 */
	public static String decryptHex(String hex) throws Exception {
		return new String(decryptByte(fromHex(hex), EncryptUtil.getKey()), "UTF-8");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Splits each byte into two hex digits, high nibble first. The masks drop the sign, so
			// byte -1 gives f and f, and 0x3C gives 3 and c.
			sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
		}
		// forDigit yields lowercase letters, so this turns 3c into 3C.
		return sb.toString().toUpperCase();
	}

	private static byte[] fromHex(String hex) {
		// Two hex characters per byte; an odd last character is ignored, so "ABC" gives one byte.
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// parseInt accepts either case, so lowercase hex decodes too; a pair that is not hex
			// throws NumberFormatException.
			out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return out;
	}
}
