// Stand-in for the WeChat SDK's IWXAPI (SDK not served; sign-in and billing). WeChat is never
// installed here: isWXAppInstalled is false and sendReq sends nothing and returns false.
// handleIntent delivers a sign-in answer that WeChat put in the Intent's extras (a test hands one
// in as WeChat would), and nothing else.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * WeChat's IWXAPI also has openWXApp and getWXAppSupportAPI, which this stub omits.
     */
    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
