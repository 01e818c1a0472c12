/*
 * Starts a QQ or WeChat sign-in using app ids passed in at construction, first checking that the
 * id is present and that the client app is installed. A missing id is only logged and a missing
 * app shows a centered toast. Otherwise the request is handed to the QQ or WeChat SDK, and the
 * result comes back through that SDK's own callbacks.
 */
package com.obdera.medfy.phone.login.extra;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.log.Logger2;
import com.obdera.frame.share.ShareUtils;
import com.obdera.frame.widget.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 第三方登录
 * 
 */
public class ThirdPartyLogin{
	private static String LOG_TAG = "LoginbyOtherPoint"; // 日志标识
	/** 上下文对象 */
	private Context context;
	private String qqAppId;
	private String wxAppId;

	public ThirdPartyLogin(Context context, String qqAppId, String wxAppId) {
		super();
		this.context = context;
		this.qqAppId = qqAppId;
		this.wxAppId = wxAppId;
	}

	/**
	 * 调用登录授权API
	 */
	public void loginByQq(Tencent mTencent,IUiListener loginListener) {
		if (TextUtils.isEmpty(qqAppId)) {
			Logger2.error(LOG_TAG, "没有qq的APPId");
		} else if (ShareUtils.isQqNotInstalled((Activity) context)){
			ToastUtils.showCenteredShort(context, "请安装QQ");
		} else {
			Tencent.createInstance(qqAppId, context).login((Activity) context, "all", loginListener);
		}
	}


	public void loginByWx(IWXAPI wxApi) {
		if (TextUtils.isEmpty(wxAppId)) {
			Logger2.error(LOG_TAG, "没有微信的APPid");
		} else {
			//初始化WXAPIFactory
			if(wxApi==null){
				// A null wxApi is replaced by a new instance that lives only for this call; the
				// caller's reference is not updated.
				wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
			}
			if (!wxApi.isWXAppInstalled()) {
				ToastUtils.showCenteredShort(context, "请安装微信");
			}else{
				// The app id is registered with WeChat before the auth request is sent. The
				// request asks for the snsapi_userinfo scope and carries a fixed state string.
				wxApi.registerApp(wxAppId);
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "carjob_wx_login";
				wxApi.sendReq(req);
			}
		}
	}
}
