// Stand-in for the WeChat SDK's SendMessageToWX (SDK not served): the share request, a media
// message for a friend's chat (WXSceneSession) or the moments timeline (WXSceneTimeline). Its
// type is 2.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {
    public static final int TYPE = 2;

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        /**
         * WeChat's SDK also has WXSceneFavorite (2), which this stub omits.
         */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
