/*
 * Wraps the Tencent QQ SDK to share images and links to QQ chats and news to Qzone. The
 * constructor stores the activity, checks the app id and creates one static Tencent instance that
 * every helper shares; a later helper updates the static appId but keeps the first instance. Each
 * share method fills a Bundle with SDK keys and passes it to shareBundle (QQ chat) or
 * shareToQzone. Both of those supply a logging listener when none is given, send the request with
 * the shared instance's token, and release the share object.
 */
package com.obdera.frame.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareHelper {
    public static Tencent tencent;
    public static String appId;
    private Activity activity;

    public QQShareHelper(Activity activity, String appId) {
        this.activity = activity;
        if (TextUtils.isEmpty(appId)) {
            // A null or blank id throws, so no helper exists without an app id.
            throw new RuntimeException("QQ App Id is Empty!");
        }
        QQShareHelper.appId = appId.trim();
        // Only the first construction creates the client, bound to that first activity and id;
        // later constructions reuse it.
        if (tencent == null) {
            tencent = Tencent.createInstance(QQShareHelper.appId, activity);
        }
    }

    public void shareBundle(Bundle params, IUiListener listener) {
        final String TAG = "QQ";
        // Only the QQ chat path checks that QQ is installed; shareToQzone sends without this
        // check.
        if (!ShareUtils.isQQInstalled(activity)) {
            Toast.makeText(activity, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        if (listener == null) {
            listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    Log.v(TAG, String.format("onError:errorCode=%d,errorDetail=%s,errorMessage=%s.", e.errorCode, e.errorDetail, e.errorMessage));
                    // Only errors with code -15 are shown to the user; every other error is only
                    // logged.
                    if (-15 == e.errorCode){
                        Toast.makeText(activity, e.errorMessage, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onComplete(Object o) {
                    Log.v(TAG, "onComplete:" + o.toString());
                }

                @Override
                public void onCancel() {
                    Log.v(TAG, "onCancel.");
                }
            };
        }

        // Each call builds a fresh QQShare from the shared client's token and releases it right
        // after dispatching the share.
        QQShare mQQShare = new QQShare(activity, tencent.getQQToken());
        mQQShare.shareToQQ(activity, params, listener);
        mQQShare.releaseResource();
    }

    /**
     * @param local 本地路径
     */
    public void shareImage(String local, IUiListener listener) {

        Bundle params = new Bundle();
        params.putString("imageLocalUrl", local);
        // The image share sends only a local path and req_type 5, while the link and news shares
        // send a title, URL and summary with req_type 1.
        params.putInt("req_type", 5);

        shareBundle(params, listener);

    }

    /**
     * @param title       标题
     * @param summary     简介
     * @param URL         目标地址
     * @param imageURL    图片地址
     * @param appName     来源
     * @param listener    回调,为空时使用默认回调
     */
    public void shareLink(String title, String summary, String URL, String imageURL,
                          String appName, IUiListener listener) {

        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", URL);
        params.putString("summary", summary);
        params.putString("imageUrl", imageURL);
        params.putString("appName", appName);
        params.putInt("req_type", 1);

        shareBundle(params, listener);
    }

    /**
     * QQ分享到空间
     *
     * @param params 分享参数
     */
    public void shareToQzone(Bundle params, IUiListener listener) {
        final String TAG = "QQ";
        if (listener == null) {
            listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    Log.v(TAG, String.format("onError:errorCode=%d,errorDetail=%s,errorMessage=%s.", e.errorCode, e.errorDetail, e.errorMessage));

                    // Same default handling as shareBundle: a toast for code -15, a log entry for
                    // everything else.
                    if (-15 == e.errorCode){
                        Toast.makeText(activity, e.errorMessage, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onComplete(Object o) {
                    Log.v(TAG, "onComplete:" + o.toString());
                }

                @Override
                public void onCancel() {
                    Log.v(TAG, "onCancel.");
                }
            };
        }

        QzoneShare mQzoneShare = new QzoneShare(activity, tencent.getQQToken());
        mQzoneShare.shareToQzone(activity, params, listener);
        mQzoneShare.releaseResource();
    }

    /**
     * QQ空间新闻
     *
     * @param title    标题
     * @param summary  描述
     * @param targetUrl 目标地址
     * @param imageUrl     图片地址列表
     */
    public void shareNews(String title, String summary, String targetUrl,
                          ArrayList<String> imageUrl, IUiListener listener) {
        // A null list is replaced with an empty one, so the bundle always carries an "imageUrl"
        // list.
        if (imageUrl == null) {
            imageUrl = new ArrayList<>();
        }
        //分享新闻
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putStringArrayList("imageUrl", imageUrl);
        params.putInt("req_type", 1);

        // News goes to Qzone, whose imageUrl is a list, unlike shareLink's single image string.
        shareToQzone(params, listener);
    }

    /**
     * 分享链接到QQ
     *
     * @param title     标题
     * @param targetUrl 目标地址
     * @param summary   简介
     * @param imgPath   图片地址
     * @param desc      来源
     */
    public void shareToQzoneLink(String title, String targetUrl, String summary, String imgPath, String desc,IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        params.putString("imageUrl", imgPath);
        params.putString("appName", desc);
        params.putInt("req_type", 1);

        // This method builds the same keys as shareLink and sends them through shareBundle, the QQ
        // chat path, not shareToQzone.
        shareBundle(params, listener);
    }
}
