// Stand-in for the WeChat SDK's WXImageObject (SDK not served): a shared image.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    /**
     * Keeps the Bitmap itself; WeChat's class holds compressed image bytes.
     */
    private final Bitmap bitmap;

    public WXImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
