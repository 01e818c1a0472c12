/*
 * A drop-down menu for one of the user's own topics, with delete, open and cancel buttons. Every
 * tap first closes the menu. Delete shows a spinning progress dialog and queues a signed
 * deleteTopic request on the application's Volley queue. That request's success and error
 * listeners close the dialog and report the result through the OperationTopics callback given to
 * the constructor. Open starts PostActivity for result when the topic id is 200; for any other id
 * it starts WjArticleActivity with the whole topic list and the tapped position. The context must
 * be an Activity.
 */
package com.obdera.medfy.phone.faq.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.favorite.XmlResponseRequest;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.ui.PostActivity;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 我的话题弹出菜单
 */
public class BBSPopWindow extends PopupWindow implements View.OnClickListener {
	private View conentView;
	private OperationTopics operation;
	/**
	 * Typed as Context but cast to Activity in the constructor and for startActivityForResult.
	 */
	private Context activity;
	private TopicItem topicItem;
	/**
	 * Spinner shared by the click handler and both response listeners; each of them dismisses it
	 * if it is showing.
	 */
	private Dialog loading;
	private ArrayList<TopicItem> topicsList;
	private ModelApplication model;
	private SharedPreferences my_baseinfo;
	private String ssouid;
	private static final int REQUEST_TIME_OUT = 5000;
	/**
	 * Index of topicItem within topicsList, sent to the article screen as startIndex.
	 */
	int postion;

	public BBSPopWindow(Context ctx, int p, TopicItem topicItem,
			ArrayList<TopicItem> list, OperationTopics operation) {
		super(ctx);
		this.topicItem = topicItem;
		this.operation = operation;
		this.activity = ctx;
		this.topicsList = list;
		this.postion = p;
		// The SSO uid is read once, at construction, and later sent as the ssouid parameter.
		ssouid = MedfyPreferences.getInstance().getServerSsoUid();
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.nvren_show_menu, null);
		int w = ((Activity) ctx).getWindowManager().getDefaultDisplay()
				.getHeight();
		// h holds the display width, and it becomes the popup width so the menu spans the screen.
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
		// A color of zero gives a transparent background. A background drawable is set so that
		// outside touches can close the window, together with setOutsideTouchable above.
		ColorDrawable dw = new ColorDrawable(0000000000);
		// 点背景关闭弹出窗体
		this.setBackgroundDrawable(dw);

	}

	public void showPopupWindows(View view) {

		// Works as a toggle: calling it again while the menu is shown closes it instead.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(view, view.getLayoutParams().width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			this.dismiss();
		}
	}

	// 删除主题贴的回调接口
	public interface OperationTopics {
		/**
		 * 主题贴删除成功后的操作
		 */
		public void deleteSuccess(TopicItem item);

		/**
		 * 主题贴删除失败的操作
		 */
		public void deleteFail(String message);

		public void showProgress();
	}

	@Override
	public void onClick(View v) {
		// The menu closes on every tap, cancel included, before the chosen action runs.
		this.dismiss();
		if (loading != null) {
			if (loading.isShowing()) {
				loading.dismiss();
			}
		}
		switch (v.getId()) {
		case R.id.delete_button:
			if (operation != null) {
				// A topic with id 200 gets no server call: deleteSuccess is reported at once, and
				// no spinner is shown.
				if (topicItem.getTopicId() == 200) {
					operation.deleteSuccess(topicItem);
					return;
				}
				if (loading != null) {
					if (loading.isShowing()) {
						loading.dismiss();
					}
				}
				// The back key can hide this spinner, but the queued request keeps running and its
				// listener still reports the result.
				loading = CircleProgressDialog.createLoadingDialog(activity,
						"主题贴删除中...");
				// 可以按返回键关闭对话框
				loading.setCancelable(true);
				loading.show();
				deleteMyMessage();
			}
			break;
		case R.id.open_button:
			// Request code 100 sends the result back to the hosting activity's onActivityResult.
			if (topicItem.getTopicId() == 200) {
				Intent intent = new Intent(activity, PostActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("topic", topicItem);
				intent.putExtras(bundle);
				((Activity) activity).startActivityForResult(intent,100);
				return;
			}
			showNewsRedirect(topicItem);
			break;
		case R.id.cancel_button:
			break;
		default:
			break;
		}
	}

	private void showNewsRedirect(TopicItem item) {
		Intent intent = new Intent(activity, WjArticleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("topic", item);
		bundle.putInt("startIndex", postion);
		bundle.putParcelableArrayList("list", topicsList);
		// WjArticleActivity receives four extras: topic, startIndex, list, and a type of 2.
		bundle.putInt("type", 2);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 调用接口删除信息
	 */
	private void deleteMyMessage() {
		// The same timestamp string is sent as applytime and is also appended to pkey to produce
		// the signed key. Both values must come from this one string.
		final String time = DateUtils2.formatDateWithPattern(new Date(),
				"yyyy-MM-dd HH:mm:ss");
		final String pkey = AppConfig.getPkey();
		String sign = SignUtils.sign(pkey + time);
		final String sid = PageExtra.getSid();
		String deleteURL = AppConfig.getBaseUrl()
				+ "/interfaces/mobile.deleteTopic.php";

		XmlResponseRequest request = new XmlResponseRequest(deleteURL,
				successListener, listener);
		try {
			// Parameters are put into the map returned by the request's getParams. An
			// AuthFailureError there is only logged, and the request is still queued.
			Map<String, String> params = request.getParams();
			params.put("uid", PageExtra.getUid());
			params.put("SID", sid);
			params.put("act", "del_self_topic");
			params.put("siteid", SiteIds.siteId);
			params.put("key", sign);
			params.put("applytime", time);
			params.put("ssouid", ssouid);
			params.put("topicid", String.valueOf(topicItem.getTopicId()));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		// A 5000 ms timeout with zero retries, so the request makes exactly one attempt.
		request.setRetryPolicy(new DefaultRetryPolicy(
				REQUEST_TIME_OUT, 0, 1.0f));
		BaseApplication.getInstance().addToRequestQueue(request, "删除我的贴子");
	}

	/**
	 * 主题贴删除成功的回调
	 */
	private Response.Listener<ResponseMessage> successListener = new Response.Listener<ResponseMessage>() {
		@Override
		public void onResponse(ResponseMessage message) {
			if (message != null) {
				if (message != null
						&& String.valueOf(message.getStatus()).equals("1")) {
					if (operation != null)
						operation.deleteSuccess(topicItem);
				} else {
					operation.deleteFail("删除失败");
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
	 * 主题贴删除失败的回调
	 */
	private Response.ErrorListener listener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (loading != null) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
			}
			// Every Volley error, whether timeout, network or parse, reaches the caller as the
			// same "删除失败" message.
			operation.deleteFail("删除失败");
		}
	};
}
