// Stand-in for the WeChat SDK's WXMediaMessage (SDK not served): a shared message: title,
// description, thumbnail bytes and the media object (web page, text or image).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
