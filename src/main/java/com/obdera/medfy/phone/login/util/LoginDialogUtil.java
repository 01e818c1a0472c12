/*
 * Builds the confirmation dialogs shown around login: QQ and WeChat prompts that hand off to
 * ThirdPartyLogin, a call-support prompt and an offline notice. Both platforms' app ids are read
 * once from ConfigManager properties at construction and reused by each ThirdPartyLogin created on
 * a button click. Each dialog is shown first, and its text and listeners are then set on the
 * visible dialog.
 */
package com.obdera.medfy.phone.login.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obdera.frame.extra.ConfigManager;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.app.ui.widget.PlayerDialog;
import com.obdera.medfy.phone.login.extra.ThirdPartyLogin;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.Properties;

/**
 * 登录时的弹出框
 * 
 */
public class LoginDialogUtil {

    /** 上下文对象 */
    private Context context;
    /** 腾讯的实例对象 */
    private Tencent tencent;
    protected Properties configProps;
    /** 腾讯QQ appId */
    private String qqAppId;
    /** 微信 appId */
    private String wxAppId;
    private IWXAPI wxApi;

    /**
     * 登录时的弹出框
     * 
     * @param context
     */
    public LoginDialogUtil(Context context) {
        this.context = context;
        // getProperty returns null for an absent key. ThirdPartyLogin treats a null id as empty
        // and only logs an error.
        this.configProps = ConfigManager.getInstance().getProperties();
        qqAppId = configProps.getProperty("qqappid");
        wxAppId = configProps.getProperty("wxappid");
    }

    /**
     * QQ登录提示框
     */
    public void showQqLoginDialog(final IUiListener listener) {
        // 创建
        final ExitDialog dialog = new ExitDialog(context);
        // 显示
        dialog.show();
        ExitDialog.ExitDialogViews dialogViews = dialog.getViews();
        // 设置文本
        dialogViews.messageView.setText("示例应用需要使用QQ");
        dialogViews.confirmButton.setText("确定");

        // 设置确定监听
        dialogViews.confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This QQ prompt is not dismissed on click, unlike the WeChat one. The login
                // result reaches the caller through the given listener.
                new ThirdPartyLogin(context, qqAppId, wxAppId).loginByQq(tencent, listener);
            }
        });
    }

    /**
     * 微信登录提示框
     */
    public void showWxLoginDialog() {
        // 创建
        final ExitDialog dialog = new ExitDialog(context);
        // 显示
        dialog.show();
        ExitDialog.ExitDialogViews dialogViews = dialog.getViews();
        // 设置文本
        dialogViews.messageView.setText("示例应用需要使用微信");
        dialogViews.confirmButton.setText("确定");
        // 设置确定监听
        dialogViews.confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the wxApi field. When it is null, loginByWx builds a local instance and
                // this field stays unchanged.
                new ThirdPartyLogin(context, qqAppId, wxAppId).loginByWx(wxApi);
                dialog.dismiss();
            }
        });
    }

    /**
     * 拨打电话的对话框
     */
    public void showCallDialog() {
        // The number resource is read twice: once for the tel: URI that the call intent uses, and
        // once for the visible message.
        final String telUri = "tel:" + context.getString(R.string.customer_phone_num1);
        String phoneNum = "拨打" + context.getString(R.string.customer_phone_num1) + "咨询";
        // 创建
        final ExitDialog dialog = new ExitDialog(context);
        // 显示
        dialog.show();
        ExitDialog.ExitDialogViews dialogViews = dialog.getViews();
        dialogViews.messageView.setText(phoneNum);
        dialogViews.confirmButton.setText("确定");
        // 设置拨号监听
        dialogViews.confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly, which on Android needs the CALL_PHONE
                // permission; without it startActivity throws a SecurityException.
                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(telUri)));
                dialog.dismiss();
            }
        });
    }


    /**
     * The cancel button is hidden, so confirm is the only button left, and here it only dismisses
     * the dialog.
     */
    public void showOfflineDialog(String errorInfo) {
        // 创建
        final PlayerDialog dialog = new PlayerDialog(context);
        // 显示
        dialog.show();
        dialog.setTitle("下线通知");
        dialog.setMessage(errorInfo);
        dialog.getCancelButton().setVisibility(View.GONE);
        dialog.getConfirmButton().setText("重新登录");
        // 设置确定
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
