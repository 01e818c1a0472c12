package com.tencent.mm.sdk.modelbase;

/**
 * Plain stand-in for the WeChat SDK, which is not served: a request to WeChat, or one from it.
 */
public abstract class BaseReq {

    /** Marks the request, so that its answer can be matched with it. */
    public String transaction;
    public String openId;
}
