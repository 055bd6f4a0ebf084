// Stand-in for the WeChat SDK's IWXAPI (SDK not served; sign-in and billing). WeChat is never
// installed here: isWXAppInstalled is false and sendReq sends nothing and returns false.
// handleIntent delivers nothing unless the Intent carries a response put there with
// BaseResp.toBundle (as a test does, standing in for WeChat).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
