/*
 * Receives callbacks from the WeChat SDK. onCreate hands the launching intent to an IWXAPI built
 * with Commons.WEIXIN_APPID, and the SDK then calls back onReq or onResp on this activity. A
 * successful authorization response is posted on the default EventBus as a GetWeixinCodeEvent
 * carrying the returned code. Share responses are posted as ShareHelper.OnShareEvent. Each
 * callback ends in finish().
 */
package com.selvavik.hotel.view.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.selvavik.hotel.common.Commons;
import com.selvavik.hotel.utility.ShareHelper;
import com.selvavik.hotel.widget.MyToast;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Compared against resp.getType() to tell authorization responses from share responses; any
     * other type falls to the default branch and is ignored.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, Commons.WEIXIN_APPID, false);

        boolean handled = api.handleIntent(getIntent(), this);
        // When the SDK reports the intent as unhandled, the activity closes here instead of
        // waiting for a callback.
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not processed; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp != null) {
            switch (resp.getType()) {
                case RETURN_MSG_TYPE_LOGIN:
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        SendAuth.Resp r = (SendAuth.Resp) resp;
                        // 拿到了微信返回的code，通知订阅者
                        if (r != null) {
                            GetWeixinCodeEvent d = new GetWeixinCodeEvent();
                            d.code = r.code;
                            EventBus.getDefault().post(d);
                        }

                    } else {
                        // A failed or cancelled authorization shows the SDK's errStr, or a default
                        // cancellation message when errStr is null or empty.
                        String errStr = resp.errStr;
                        MyToast.makeText(this, TextUtils.isEmpty(errStr) ? "您取消了微信授权~" : errStr,MyToast.LENGTH_SHORT).show();

                    }
                    break;
                case RETURN_MSG_TYPE_SHARE:

                    // Only success shows a toast, but the share event below is posted for every
                    // outcome so subscribers can read the error code.
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        MyToast.makeText(this, "分享成功~",
                                1).show();
                    }
                    EventBus.getDefault().post(
                            new ShareHelper.OnShareEvent(resp.errCode));
                    break;
                default:
                    break;
            }
        }
        // Reached for null responses and unrecognised types too, so every onResp call closes the
        // activity.
        finish();
    }

    /**
     * EventBus payload for subscribers waiting on an authorization code; code is copied from the
     * SendAuth.Resp.
     */
    public static class GetWeixinCodeEvent {
        public String code;
    }

}
