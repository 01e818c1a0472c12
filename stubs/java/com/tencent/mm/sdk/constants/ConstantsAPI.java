package com.tencent.mm.sdk.constants;

/**
 * Plain stand-in for the WeChat SDK, which is not served: the type of a WeChat answer.
 */
public final class ConstantsAPI {

    /** The type of the answer to a WeChat payment. */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
