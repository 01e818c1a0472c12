package com.tencent.mm.sdk.modelmsg;

/**
 * Plain stand-in for the WeChat SDK, which is not served: a message to share through WeChat.
 */
public class WXMediaMessage {

    /** What a message carries: a text, a web page, app data. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
