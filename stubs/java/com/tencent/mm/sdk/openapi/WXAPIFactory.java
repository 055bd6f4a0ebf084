// Stand-in for the WeChat SDK's WXAPIFactory (SDK not served): makes the IWXAPI, which answers
// "WeChat not installed" (see IWXAPI).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // Arguments are ignored; every call makes a new not-installed API.
        return new NotInstalledApi();
    }

    private static final class NotInstalledApi implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent != null ? intent.getExtras() : null;
            if (extras == null || handler == null || !extras.containsKey(BaseResp.EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            // Only sign-in answers are delivered; WeChat's handleIntent also delivers pay and
            // share responses.
            switch (extras.getInt(BaseResp.EXTRA_TYPE)) {
                case SendAuth.TYPE:
                    resp = new SendAuth.Resp(extras);
                    break;
                default:
                    return false;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
