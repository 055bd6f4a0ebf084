/*
 * Shows a long toast for a failed request: when query maps "ErrorAction" to "RoomOut" it shows a
 * fixed room-full message instead of msg, otherwise it shows msg itself.
 */
package com.selvavik.hotel.webhacker;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.widget.MyToast;

import java.util.Map;

public class ErrorToastHandler {

	public static void toastError(Context context, String msg, Map<String, Object> query) {

		boolean handled = false;
		if (query != null && query.containsKey("ErrorAction") && TextUtils.equals((String) query.get("ErrorAction"), "RoomOut")) {
			MyToast.makeText(context, "房型已满，请选择其他房型~", MyToast.LENGTH_LONG).show();
			handled = true;
		}
		if (!handled) {
			MyToast.makeText(context, msg, MyToast.LENGTH_LONG).show();
		}
	}
}
