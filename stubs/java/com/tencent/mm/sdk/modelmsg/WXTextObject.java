// Stand-in for the WeChat SDK's WXTextObject (SDK not served): a shared text.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
