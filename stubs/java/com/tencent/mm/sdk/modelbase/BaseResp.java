// Stand-in for the WeChat SDK's BaseResp (SDK not served): WeChat's answer to a request, with an
// error code (ERR_OK on success) and message, read from the extras of the Intent with which
// WeChat starts the app's WXEntryActivity (see IWXAPI).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

    /**
     * Only ERR_OK here; WeChat's SDK also defines ERR_USER_CANCEL (-2) and ERR_AUTH_DENIED (-4).
     */
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(EXTRA_ERR_CODE);
        errStr = bundle.getString(EXTRA_ERR_STR);
    }
}
