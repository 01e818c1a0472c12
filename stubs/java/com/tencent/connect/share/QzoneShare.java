package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

/**
 * Plain stand-in for the QQ SDK, which is not served. There is no QQ client here to take a
 * share, so every share is answered with an error saying so.
 */
public class QzoneShare {

    private final QQToken token;

    public QzoneShare(Context context, QQToken token) {
        this.token = token;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        QQShare.noClient(token, listener);
    }

    public void releaseResource() {
    }
}
