/*
 * Activity that receives callbacks from the WeChat SDK. onCreate and onNewIntent pass the
 * launching intent to IWXAPI.handleIntent, which calls back onReq or onResp on this instance.
 * onResp notifies observers of callbackUri, shows a toast for the error code, logs it and then
 * finishes the activity.
 */
package com.obdera.medfy.phone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.util.ToastUtil;
import com.obdera.medfy.phone.app.util.ToastUtil.ToastType;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	/**
	 * Observers registered on this URI are notified of every response, whatever its error code,
	 * before any toast is shown.
	 */
	public static Uri callbackUri = Uri.parse("content://observer/wxcallback");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		this.wxApi = WXAPIFactory.createWXAPI(this, ConfigManager.getInstance().getConfig().getProperty("wxappid"), false);
		this.wxApi.handleIntent(this.getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e("weibo", req.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
		// 通知回调观察者
		this.getContentResolver().notifyChange(callbackUri, null);
		// Holds a string resource id that is only logged, as its integer value.
		int result;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:// 微信 分享 成功
			result = R.string.wx_code_success;
			ToastUtil.showToast(this, ToastType.SUCC, R.string.share_send_success);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:// 用户拒绝
			ToastUtil.showToast(this, ToastType.WARNING, R.string.share_non_authorized);
			result = R.string.wx_code_deny;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 取消
			ToastUtil.showToast(this, ToastType.WARNING, R.string.share_cancel);
			result = R.string.wx_code_cancel;
			break;
		default:
			ToastUtil.showToast(this, ToastType.WARNING, R.string.share_fail);
			result = R.string.wx_code_unknown;
			break;
		}

		Logger2.info("WXEntryActivity--微信回调消息", "code" + resp.errCode + "result" + result);
		this.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the callback now being handled.
		this.setIntent(intent);
		this.wxApi.handleIntent(intent, this);
	}
}
