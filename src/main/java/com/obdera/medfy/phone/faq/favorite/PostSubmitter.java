/*
 * Sends a topic or reply as a POST through Volley and reports the outcome with a toast on the
 * given context, which must be an Activity. The response is copied into memory, logged and parsed
 * by FaqResponseParser. A status of 1 counts as success, and for type 1 or 3 the draft with the
 * matching addTime is then deleted. Any other status shows the server's message, and a network
 * error shows a failure toast worded by type.
 */
package com.obdera.medfy.phone.faq.favorite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.service.FaqResponseParser;
import com.obdera.medfy.phone.faq.service.TopicsService;
import com.obdera.medfy.phone.faq.view.ToastView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** 发布、评论帖子 */
public class PostSubmitter {

	/**
	 * Shared by all calls; holds the status of the most recently parsed response.
	 */
	private static int postStatus;

	// 回复帖子 type:1.发表话题 2.话题详情页回帖 3.草稿箱回帖
	public static void submitPost(final long addTime, String url,
			Map<String, String> params, final String forumIds,
			final Context context, final int type, int retry) {
		final TopicsService service = new TopicsService(context);

		InputStreamRequest request = new InputStreamRequest(Request.Method.POST, url,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						onStream((InputStream) response);
					}

					public void onStream(InputStream stream) {
						InputStream result = null;
						if (stream != null) {
							try {
								// Reads the whole body byte by byte so it can be logged and then
								// re-read from a fresh in-memory stream encoded as UTF-8.
								ByteArrayOutputStream out = new ByteArrayOutputStream();
								int b;
								while ((b = stream.read()) != -1) {
									out.write(b);
								}
								String xml = out.toString();
								result = new ByteArrayInputStream(
										xml.getBytes("UTF-8"));
								Log.e("请求成功!!!", xml);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (result != null) {
							ResponseMessage resultMsg = FaqResponseParser
									.getInstance().parsePostResult(result);
							if (resultMsg != null) {
								// Expects obj to be a string map with a numeric status entry; a
								// missing or non-numeric value makes parseInt throw here.
								postStatus = Integer.parseInt(((HashMap<String, String>) resultMsg.getObj()).get("status"));
								if (postStatus == 1) {
									if (type == 1) {
										// Only the new-topic and draft-reply cases remove a draft;
										// type 2 leaves drafts alone.
										service.deleteDraftByAddTime(addTime);
										new ToastView().toast((Activity)context, R.drawable.nvren_pop_prompt_btn, "发布成功，下拉刷新可查发布的帖子");
										 } else if (type == 2) {
										 new ToastView().toast((Activity)context, R.drawable.nvren_pop_prompt_btn, "回帖成功，下拉刷新可查回帖");
										 } else if (type == 3) {
										 service.deleteReplyDraftByAddTime(addTime);
										 new ToastView().toast((Activity)context, R.drawable.nvren_pop_prompt_btn, "回帖成功，下拉刷新可查回帖");
										 }
								} else {
									new ToastView().toast((Activity)context, R.drawable.nvren_pop_alert_btn, resultMsg.getMessage());
								}
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (type == 1) {
							new ToastView().toast((Activity)context, R.drawable.nvren_pop_alert_btn, "发帖失败");
						} else {
							new ToastView().toast((Activity)context, R.drawable.nvren_pop_alert_btn, "回帖失败");
						}
					}
				});

		try {
			// Puts the caller's params into the map the request returns from getParams, before the
			// request is queued.
			request.getParams().putAll(params);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		// A negative retry count is clamped to 0. With a 10 second timeout and a multiplier of 1,
		// Volley doubles the timeout on each retry: 10 s, then 20 s, then 40 s. A count of -3
		// gives one attempt of 10 s.
		if (retry < 0) {
			retry = 0;
		}
		request.setRetryPolicy(new DefaultRetryPolicy(
				10000, retry, 1f));
		BaseApplication.getInstance().addToRequestQueue(request);

	}
}
