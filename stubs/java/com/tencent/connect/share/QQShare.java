package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Plain stand-in for the QQ SDK, which is not served. There is no QQ client here to take a
 * share, so every share is answered with an error saying so.
 */
public class QQShare {

    /** The errorCode of the answer: no QQ client to share with. */
    static final int ERROR_NO_CLIENT = -6;

    private final QQToken token;

    public QQShare(Context context, QQToken token) {
        this.token = token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        noClient(token, listener);
    }

    public void releaseResource() {
    }

    static void noClient(QQToken token, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NO_CLIENT, "QQ is not installed",
                    "app " + (token == null ? null : token.getAppId())));
        }
    }
}
