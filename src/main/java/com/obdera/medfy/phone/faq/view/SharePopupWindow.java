/*
 * Shows a popup that shares either a given SafeData item or the app's default share text through
 * QQ, a WeChat chat, the WeChat timeline or SMS. The constructor inflates the layout, then init
 * chooses title, content and URL and builds the share helpers, findView looks up the buttons and
 * setListener wires them to onClick; setListener depends on the views findView sets. Each click
 * closes the popup and then dispatches on the view id. Network-based targets check connectivity
 * first and toast an error when offline.
 */
package com.obdera.medfy.phone.faq.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obdera.frame.share.BaseQQListener;
import com.obdera.frame.share.QQShareHelper;
import com.obdera.frame.share.WeChatShareHelper;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.health.entity.SafeData;
import com.obdera.medfy.phone.utils.AppConfig;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.social.UMSocialService;

import java.io.File;

import org.json.JSONObject;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener{

	private View shareView;
	private View qq,weixin,pengyouquan,message;
	private Button cancel;
	private Context context;
	private View share_pop_layout;
	private View share_bottom;
	private Resources rs ;
	private String weixinID;
	private String shareTitle ;
	private String shareContent;
	/**
	 * Default icon, kept only when no SafeData is given; otherwise replaced by data.getLogourl().
	 */
	private String iconUrl = "http://p19.qhimg.com/t019f0f546cbed80ca7.png";
	private Tencent mTencent;
	private WeChatShareHelper weShare;;
	private QQShareHelper qqShare;
	private UMSocialService mController;
	private String shareUrl;
	private SafeData data;
	
	public SharePopupWindow(Context context,SafeData safeData) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		shareView = inflater.inflate(R.layout.nvren_share_popup,
				null);
		setContentView(shareView);
		data = safeData;
		init();
		findView();
		setListener();
	}

	private void init() {
		if(data != null){
			shareTitle = data.getTitle();
			// The title is embedded in the content; a title "X" gives "我在看【X】，分享给你，快快来看".
			shareContent = "我在看【"+shareTitle+"】，分享给你，快快来看";
			iconUrl = data.getLogourl();
			shareUrl = data.getUrl();
		}else{
			shareTitle = context.getString(R.string.share_title);
			shareContent = context.getString(R.string.share_content);
			shareUrl = AppConfig.getShareUrl();
		}
		weixinID = AppConfig.getWeixinId();
		// Both helpers cast context to Activity, so the popup must be built with an Activity
		// context or a ClassCastException follows.
		weShare = new WeChatShareHelper((Activity) context, weixinID);
		qqShare = new QQShareHelper((Activity) context, SiteIds.appId);
		rs = context.getResources();
		// The popup takes the full size of its parent.
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new ColorDrawable(0x44000000));
	}

	private void findView() {
		qq = shareView.findViewById(R.id.QQ_share);
		weixin = shareView.findViewById(R.id.weixin_share);
		pengyouquan = shareView.findViewById(R.id.pengyouquan_share);
		message = shareView.findViewById(R.id.message_share);
		cancel = (Button) shareView.findViewById(R.id.cancel_btn);
		share_pop_layout = shareView.findViewById(R.id.share_pop_layout);
		share_bottom = shareView.findViewById(R.id.share_bottom);
	}
	
	private void setListener() {
		qq.setOnClickListener(this);
		weixin.setOnClickListener(this);
		pengyouquan.setOnClickListener(this);
		message.setOnClickListener(this);
		cancel.setOnClickListener(this);
		share_pop_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any registered view other than share_bottom closes the popup before its action runs;
		// share_pop_layout reaches the default branch and only closes it.
		if (v.getId() != R.id.share_bottom) {
			this.dismiss();
		}
		switch (v.getId()) {
		case R.id.weixin_share: // 微信
			if(NetworkUtils.isNetworkAvailable(context)){
				// Scene 0 is passed for a chat and 1 for the timeline; shareByWeixin forwards it
				// unchanged.
				shareByWeixin(0);
			}else{
				ToastUtils.showShort(context, rs.getString(R.string.share_net_error));
			}
			break;
		case R.id.pengyouquan_share: // 朋友圈
			if(NetworkUtils.isNetworkAvailable(context)){
				shareByWeixin(1);
			}else{
				ToastUtils.showShort(context, rs.getString(R.string.share_net_error));
			}
			break;
		case R.id.QQ_share: // qq
			if (QQIsInstall()) {
				if(NetworkUtils.isNetworkAvailable(context)){
					shareToQq(null);
				}else{
					ToastUtils.showShort(context, rs.getString(R.string.share_net_error));
				}
			} else {
				ToastUtils.showShort(context, rs.getString(R.string.no_qq));
			}
			break;
		case R.id.message_share: // 短信分享
			if(NetworkUtils.isNetworkAvailable(context)){
				// "smsto:" with no number opens the SMS app with the body prefilled and lets the
				// user pick the recipient.
				Uri uri = Uri.parse("smsto:");
				Intent intentsms = new Intent(Intent.ACTION_SENDTO, uri);
				intentsms.putExtra("sms_body",shareContent);
				context.startActivity(intentsms);
			}else{
				ToastUtils.showShort(context, rs.getString(R.string.share_net_error));
			}
			break;
		case R.id.cancel_btn: // 取消按钮
			this.dismiss();
			break;
		default:
			break;
		}
	}

	// 微信分享
	private void shareByWeixin(int wxSceneTimeline) {
		WXAppExtendObject appData = new WXAppExtendObject();
		// Only shareContent is sent as text; title, URL and icon are not used for WeChat.
		weShare.shareText(wxSceneTimeline, shareContent);
	}

	// 判断qq是否安装
	@SuppressLint("SdCardPath")
	private boolean QQIsInstall() {
		boolean isinstall = false;
		// QQ counts as installed when its app data directory exists on disk.
		String qqPath = "/data/data/" + "com.tencent.mobileqq";
		File qqFile = new File(qqPath);
		if (qqFile.exists())
			isinstall = true;

		return isinstall;
	}
	
	private void shareToQq(View v) {
		qqUiListener listener=new qqUiListener();
		// shareContent is passed both as the summary and as the last argument.
		qqShare.shareLink(shareTitle,shareContent, shareUrl, iconUrl,shareContent,listener);
	}

	/**
	 * Share errors are shown as a toast with the error text; cancel and completion do nothing.
	 */
	private class qqUiListener extends BaseQQListener{

		@Override
		public void onError(UiError e) {
			ToastUtils.showShort(context, "分享失败[" + e+ "] ");
		}

		@Override
		public void onCancel() {
		}

		@Override
		protected void doComplete(JSONObject values) {
		}

	}
}
