package com.tencent.connect.auth;

/**
 * Plain stand-in for the QQ SDK, which is not served: the app's token, which never holds a
 * signed-in account here.
 */
public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
