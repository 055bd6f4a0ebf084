// Stand-in for UnionPay's UPPayAssistEx (SDK not served; billing). The UnionPay payment plugin is
// never installed here: startPay/startSEPay start nothing (so no payment result ever comes back)
// and return PLUGIN_NOT_FOUND, and getSEPayInfo answers on the main thread that no phone wallet
// is there.
package com.unionpay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UPPayAssistEx {
    public static final int PLUGIN_NOT_FOUND = -1;

    private UPPayAssistEx() {
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        // Always -1 here, whatever the arguments; UnionPay's startPay returns another code when it
        // launches its payment plugin.
        return PLUGIN_NOT_FOUND;
    }

    public static int startSEPay(Context context, String spId, String sysProvider, String orderInfo, String mode,
                                 String seType) {
        return PLUGIN_NOT_FOUND;
    }

    public static void getSEPayInfo(Context context, final UPQuerySEPayInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(null, null, String.valueOf(PLUGIN_NOT_FOUND), "UnionPay plugin not installed");
            }
        });
    }
}
