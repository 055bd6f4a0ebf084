/*
 * Static push helpers: two token getters and a start method with an empty body.
 */
package com.selvavik.hotel.push;

import android.content.Context;

public class MSGController {
	
	public static String getEncryptToken(){
		return "";
	}
	
	public static String getTokenNotEncrypt(){
		return "";
	}
	
	public static void startMOD(final Context context){}
}
