package com.tencent.mm.sdk.modelmsg;

/**
 * Plain stand-in for the WeChat SDK, which is not served: a text to share.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
