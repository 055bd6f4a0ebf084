/*
 * Loads the innmallkey native library when the class is first used and returns the key from its
 * native method, kept in a static field after the first non-empty result.
 */
package com.selvavik.hotel.utility;

import android.text.TextUtils;

public class EncryptUtil {
	private static String key;
	
	static {
        System.loadLibrary("innmallkey");
    }
	
	public static String getKey() {
		// A null or empty native result is not stored, so the native call runs again on the next
		// getKey.
		if(TextUtils.isEmpty(key)){
			key = nativegetKey();
		}
		return key;
	}

	private native static String nativegetKey();
	
}
