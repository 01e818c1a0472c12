package com.tencent.mm.sdk.modelmsg;

/**
 * Plain stand-in for the WeChat SDK, which is not served: a web page to share.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
