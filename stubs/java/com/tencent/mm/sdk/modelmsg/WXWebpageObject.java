// Stand-in for the WeChat SDK's WXWebpageObject (SDK not served): a shared web page's address.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
