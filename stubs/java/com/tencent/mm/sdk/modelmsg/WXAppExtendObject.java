package com.tencent.mm.sdk.modelmsg;

/**
 * Plain stand-in for the WeChat SDK, which is not served: app data to share.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
}
