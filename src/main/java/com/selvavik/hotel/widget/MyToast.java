/*
 * Creates toasts with a custom inflated layout and keeps the most recent one in a static field, so
 * each new toast cancels the one before it. makeText builds the toast and wraps it; nothing
 * appears until the caller calls show on the wrapper. showLoadFailText uses a fixed fallback
 * message when it is given none, and cancelCurToast dismisses the latest toast.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jyinns.hotel.view.R;

public class MyToast {

    /**
     * These values match Toast.LENGTH_SHORT (0) and Toast.LENGTH_LONG (1) because the duration is
     * passed straight to Toast.makeText.
     */
    public static int LENGTH_SHORT = 0;
    public static int LENGTH_LONG = 1;
    static Toast lastToast;

    public static ToastWrapper makeText(Context context, int strid, int duration) {
        return makeText(context, context.getString(strid), duration);
    }

    public static ToastWrapper makeText(Context context, String text, int duration) {
        // Any exception from cancel is swallowed, so a failed cancel never stops the new toast
        // from being built.
        if (lastToast != null) {
            try {
                lastToast.cancel();
            } catch (Exception e) {

            }
        }

        Toast toast;
        // The text is empty here because the custom view set below replaces the default one; the
        // real text goes into the inflated layout.
        toast = Toast.makeText(context, "", duration);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.mytoast_view, null);
        ((TextView) v.findViewById(android.support.v4.R.id.text)).setText(text);
        toast.setView(v);
        lastToast = toast;
        return new ToastWrapper(toast);
    }

    public static void showLoadFailText(Context con, String msg) {
        // This overload always uses the short duration; the three-argument version takes the
        // duration from the caller.
        int length = LENGTH_SHORT;
        if (TextUtils.isEmpty(msg)) {
            msg = "请求失败，请重试~";
        }
        makeText(con, msg, length).show();
    }

    public static void showLoadFailText(Context con, String msg, int length) {
        if (TextUtils.isEmpty(msg)) {
            msg = "请求失败，请重试~";
        }
        makeText(con, msg, length).show();
    }

    public static void cancelCurToast() {
        if (lastToast != null) {
            try {
                lastToast.cancel();
            } catch (Exception e) {

            }
        }
    }

    public static class ToastWrapper {
        public Toast mToast;
        public ToastWrapper(Toast toast) {
            this.mToast = toast;
        }
        public void show() {
            if (mToast != null) {
                mToast.show();
            }
        }
    }
}
