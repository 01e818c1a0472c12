/*
 * Sends web pages and text to WeChat through its SDK, and files through a system send intent aimed
 * at the WeChat package. The constructor stores the activity and, for a non-empty app id, creates
 * one static IWXAPI on first use and registers the id each time. With an empty id nothing is
 * created, so later calls depend on an earlier helper having built wxApi. shareWebpage goes
 * through sendRequest, which checks that WeChat is installed, while shareText sends directly. Each
 * request gets a transaction tag made of its type plus the current time in milliseconds.
 */
package com.obdera.frame.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * DES:微信
 */
public class WeChatShareHelper {
    private static IWXAPI wxApi;
    private Activity activity;

    public WeChatShareHelper(Activity activity, String appId) {
        this.activity = activity;
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        // 初始化应用
        if (wxApi == null) {
            // The API object is created only once, with the first activity, and is shared by all
            // helpers; later app ids are only registered.
            wxApi = WXAPIFactory.createWXAPI(activity, appId);
        }
        // 设置应用的Id
        wxApi.registerApp(appId);
    }

    /**
     * 发送网页
     * 
     * @param title
     *            标题
     * @param description
     *            描述
     * @param pageUrl
     *            网页url
     * @param thumbImgResId
     *            缩略图资源id
     * @param scene
     *            分享场景
     */
    public void shareWebpage(int scene, String title, String description,
                             String pageUrl, int thumbImgResId) {

        WXWebpageObject pageObj = new WXWebpageObject();
        pageObj.webpageUrl = pageUrl;
        WXMediaMessage msg = new WXMediaMessage(pageObj);
        msg.title = title;
        msg.description = description;
        // 缩略图数据
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(),
                thumbImgResId);
        msg.thumbData = ShareUtils.bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // The caller's scene value is passed to WeChat unchanged.
        req.scene = scene;
        sendRequest(req);

    }

    // 发送请求
    private void sendRequest(SendMessageToWX.Req req) {
        // When WeChat is missing, the request is dropped and the user only sees a toast.
        if( wxApi.isWXAppInstalled()) {
            wxApi.sendReq(req);
            
        }else{
            Toast.makeText(activity, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 用于请求的唯一标识
     */
    private String buildTransaction(final String type) {
        // For example, type "webpage" at 1700000000000 ms gives "webpage1700000000000"; two
        // requests of the same type in the same millisecond get the same tag.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * 通过系统分享将文件发送到微信
     * 
     * @param path 文件路径
     */
    public void shareFile(String path) {
        if( !wxApi.isWXAppInstalled()) {
            Toast.makeText(activity, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(path);
        // A missing file shows its path in a toast and stops before any intent is built.
        if (!file.exists()) {
            Toast.makeText(activity, "路径不存在 path = " + path,
                    Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage limits the intent to WeChat, so no app chooser appears; startActivity throws
        // ActivityNotFoundException if no WeChat activity accepts it.
        intent.setPackage("com.tencent.mm");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(path)));
        activity.startActivity(intent);
    }

    /**
     * 分享文本
     * 
     * @param scene
     *            分享场景
     * @param text
     *            文本内容
     */
    public void shareText(int scene, String text) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The text goes both into the text object and into the message description.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = scene;
        // Unlike shareWebpage, this sends without checking whether WeChat is installed.
        wxApi.sendReq(req);
    }
}
