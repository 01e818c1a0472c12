/*
 * A drop-down menu for one of the user's own replies, with delete, open and cancel buttons. Every
 * tap first closes the menu. Delete shows a spinning progress dialog and queues a signed
 * del_self_post request to the deleteTopic endpoint on the application's Volley queue. That
 * request's listeners close the spinner and report the result through the OperationTopics
 * callback. Open starts ArticleActivity with the reply. The context must be an Activity for the
 * display lookup.
 */
package com.obdera.medfy.phone.faq.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.favorite.XmlResponseRequest;
import com.obdera.medfy.phone.faq.entity.ReplyItem;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.ui.ArticleActivity;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.DateUtils2;

import java.util.Date;
import java.util.Map;

/**
 * 我的回帖弹出菜单
 */
public class DMyreplyPopWindow extends PopupWindow implements View.OnClickListener {
	private View conentView;
	private OperationTopics operation;
	private Context activity;
	/**
	 * The reply this menu acts on; delete and open both use this field.
	 */
	private ReplyItem replyItem;
	private Dialog loading;
	private String ssouid;
	private static final int REQUEST_TIME_OUT = 5000;

	public DMyreplyPopWindow(Context ctx, ReplyItem replyItem,
			OperationTopics operation) {
		super(ctx);
		this.replyItem = replyItem;
		this.operation = operation;
		this.activity = ctx;
		ssouid = MedfyPreferences.getInstance().getServerSsoUid();
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.nvren_show_menu, null);
		int w = ((Activity) ctx).getWindowManager().getDefaultDisplay()
				.getHeight();
		// h is the display width and becomes the popup width.
		int h = ((Activity) ctx).getWindowManager().getDefaultDisplay()
				.getWidth();
		// 设置按钮监听
		conentView.findViewById(R.id.delete_button).setOnClickListener(this);
		conentView.findViewById(R.id.open_button).setOnClickListener(this);
		conentView.findViewById(R.id.cancel_button).setOnClickListener(this);
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(h);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		// 刷新状态
		this.update();
		// A zero, transparent color as background, so that outside touches can close the menu.
		ColorDrawable dw = new ColorDrawable(0000000000);
		// 点背景关闭弹出窗体
		this.setBackgroundDrawable(dw);

	}

	public void showPopupWindows(View view) {

		// Works as a toggle: a second call while the menu is shown closes it.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(view, view.getLayoutParams().width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			this.dismiss();
		}
	}

	// 删除回帖的回调接口
	public interface OperationTopics {
		/**
		 * 回帖删除成功后的操作
		 */
		public void deleteSuccess(ReplyItem replyItem);

		/**
		 * 回帖删除失败的操作
		 */
		public void deleteFail(String message);

		public void showProgress();
	}

	@Override
	public void onClick(View v) {
		// The menu closes on every tap, cancel included, before the action runs.
		this.dismiss();
		if (loading != null) {
			if (loading.isShowing()) {
				loading.dismiss();
			}
		}
		switch (v.getId()) {
		case R.id.delete_button:
			if (operation != null) {
				// A reply with post id 300 gets no server call: deleteSuccess is reported at once,
				// and no spinner is shown.
				if (replyItem.getPostId() == 300) {
					operation.deleteSuccess(replyItem);
					return;
				}
				if (loading != null) {
					if (loading.isShowing()) {
						loading.dismiss();
					}
				}
				// The back key can hide this spinner without stopping the queued request.
				loading = CircleProgressDialog.createLoadingDialog(activity,
						"删除回帖中...");
				// 可以按返回键关闭对话框
				loading.setCancelable(true);
				loading.show();
				deleteItem(replyItem);
			}
			break;
		case R.id.open_button:
			showNewsRedirect(replyItem);
			break;
		case R.id.cancel_button:
			break;
		default:
			break;
		}
	}

	private void showNewsRedirect(ReplyItem item) {
		Intent intent = new Intent(activity, ArticleActivity.class);
		Bundle bundle = new Bundle();
		// The extra is taken from the replyItem field under the key replyItem.
		bundle.putParcelable("replyItem", replyItem);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 调用接口删除信息
	 */
	private void deleteItem(ReplyItem item) {
		final String postid = String.valueOf(item.getPostId());
		// The timestamp is sent as applytime and, appended to pkey, is also signed into key, so
		// both must use this same string.
		final String time = DateUtils2.formatDateWithPattern(new Date(),
				"yyyy-MM-dd HH:mm:ss");
		final String pkey = AppConfig.getPkey();
		String sign = SignUtils.sign(pkey + time);
		final String sid = PageExtra.getSid();
		// The SSO uid is read again here, at call time, instead of using the field set at
		// construction.
		final String ssoUid = MedfyPreferences.getInstance().getServerSsoUid();
		final String deleteURL = AppConfig.getBaseUrl()
				+ "/interfaces/mobile.deleteTopic.php";

		XmlResponseRequest request = new XmlResponseRequest(deleteURL,
				successListener, listener);
		try {
			Map<String, String> params = request.getParams();
			params.put("uid", PageExtra.getUid());
			params.put("SID", sid);
			// Uses the same endpoint as topic deletion, but with act del_self_post and a postid
			// parameter instead of topicid.
			params.put("act", "del_self_post");
			params.put("siteid", SiteIds.siteId);
			params.put("key", sign);
			params.put("applytime", time);
			params.put("ssouid", ssoUid);
			params.put("postid", postid);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		// A 5000 ms timeout with zero retries, so the request makes a single attempt.
		request.setRetryPolicy(new DefaultRetryPolicy(
				REQUEST_TIME_OUT, 0, 1.0f));
		BaseApplication.getInstance().addToRequestQueue(request, "删除我的回帖");
	}

	/**
	 * 回帖删除成功的回调
	 */
	private Response.Listener<ResponseMessage> successListener = new Response.Listener<ResponseMessage>() {
		@Override
		public void onResponse(ResponseMessage message) {
			if (message != null) {
				if (message != null
						&& String.valueOf(message.getStatus()).equals("1")) {
					if (operation != null)
						operation.deleteSuccess(replyItem);
				} else {
					operation.deleteFail("回帖删除失败");
				}
				if (loading != null) {
					if (loading.isShowing()) {
						loading.dismiss();
					}
				}
			}
		}
	};

	/**
	 * 回帖删除失败的回调
	 */
	private Response.ErrorListener listener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (loading != null) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
			}
			// Every Volley error gives this generic message, while a status other than 1 gives
			// "回帖删除失败".
			operation.deleteFail("删除失败");
		}
	};
}
