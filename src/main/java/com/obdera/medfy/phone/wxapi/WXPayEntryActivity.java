/*
 * Screen that shows the outcome of a WeChat payment. The incoming intent is passed to IWXAPI,
 * onResp writes a success or failure message and records paySuccess, and leaving the screen
 * broadcasts that flag through LocalBroadcastManager. The title bar's left button goes through
 * onBackPressed, so both ways out send the broadcast.
 */
package com.obdera.medfy.phone.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obdera.frame.extra.ConfigManager;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.shopping.ui.BaseTitleActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页
 *
 */
public class WXPayEntryActivity extends BaseTitleActivity implements IWXAPIEventHandler {

    /**
     * Read from the app config once, when the class is initialised.
     */
    private static final String appId = ConfigManager.getInstance().getConfig().getProperty("wxappid");

    private TextView resultText;
    private IWXAPI wxApi;
    /**
     * Stays false unless a pay response with errCode 0 arrives, so leaving before any response
     * reports failure.
     */
    private boolean paySuccess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pay_result);
        this.resultText = (TextView) this.findViewById(R.id.tvWXPayResult);
        this.titleBar.setTitle("微信支付结果");
        this.titleBar.showLeftButton();
        this.titleBar.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        this.wxApi = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.appId);
        this.wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates the stored intent so getIntent matches the intent being handled.
        this.setIntent(intent);
        this.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("WXPayEntryActivity", String.format("openId=%s,transaction=%s.", req.openId, req.transaction));
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
        // Responses of other command types leave the text and the flag unchanged.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                this.resultText.setText("微信支付成功!");
                this.paySuccess = true;
            } else {
                this.resultText.setText("微信支付失败!错误码:" + resp.errCode);
                this.paySuccess = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 广播微信支付结果
        Intent intent = new Intent(this.getPackageName() + ".action.WXPayResult");
        intent.putExtra("WXPayResult", this.paySuccess);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
        super.onBackPressed();
    }
}
