package com.tencent.tauth;

/**
 * Plain stand-in for the QQ SDK, which is not served: the answer to a sign-in or share request.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
