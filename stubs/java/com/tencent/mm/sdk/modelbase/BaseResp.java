package com.tencent.mm.sdk.modelbase;

/**
 * Plain stand-in for the WeChat SDK, which is not served: an answer from WeChat.
 */
public abstract class BaseResp {

    /** Result codes of an answer. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    /** The kind of request answered, e.g. ConstantsAPI.COMMAND_PAY_BY_WX. */
    public abstract int getType();
}
