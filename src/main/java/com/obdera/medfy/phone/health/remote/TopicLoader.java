/*
 * Fetches a page of forum topics as a raw stream and reports the outcome to a MessageSink.
 * loadTopics builds the URL from the configured baseurl and the caller's params. On success,
 * FaqResponseParser turns the stream into a ResponseMessage using the from and time params.
 * sendResult packs the outcome into one Message: what is the topic count, -2 for an empty result
 * or -1 for a failure, and obj is a list in every case. arg1 carries the page and arg2 the
 * requestId, so the receiver can match each reply to its request.
 */
package com.obdera.medfy.phone.health.remote;

import android.content.Context;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.service.FaqResponseParser;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.health.handler.MessageSink;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class TopicLoader {

	private Context context;
	private String defaultValue = "0";
	private MessageSink handler;

	public TopicLoader(Context context, MessageSink handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 请求主题列表
	 * 
	 * @param params
	 * @param requestId
	 * @param pageSize
	 * @param page
	 */
	public void loadTopics(final int requestId, final int pageSize,
			final int page, final Map<String, String> params) {
		String baseUrl = ConfigManager.getInstance().getConfig()
				.getProperty("baseurl");
		// The endpoint path is appended to the configured baseurl, and every entry of params
		// becomes a query parameter.
		String urlWS = baseUrl + "/interfaces/mobile.getTopics.v2.php";

		final String url = StringUtils.buildUrl(urlWS, params);
		Logger2.debug("dmh", "url====" + url);
		InputStreamRequest request = new InputStreamRequest(url,
				new Response.Listener<InputStream>() {
					@Override
					public void onResponse(InputStream response) {
						parseResponse(response);
					}

					public void parseResponse(InputStream response) {
						ResponseMessage result = FaqResponseParser
								.getInstance().parseTopics(context, response,
										0, params.get("from"),
										params.get("time"), "");
						sendResult(requestId, pageSize, page, result);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error goes through the same sendResult path with a null
						// result, giving what -1.
						sendResult(requestId, pageSize, page, null);
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 发送结果
	 * 
	 * @param requestId
	 * @param pageSize
	 * @param start
	 * @param result
	 */

	public void sendResult(int requestId, int pageSize, int start,
			ResponseMessage result) {
		Message message = new Message();
		try {
			if (result != null) {
				// If the ResponseMessage's obj is not an ArrayList, the cast throws
				// ClassCastException, which is caught below as -1.
				ArrayList<TopicItem> taskItems = (ArrayList<TopicItem>) result
						.getObj();
				if (taskItems != null && taskItems.size() > 0) {
					// what carries the count, for example 20 topics give what 20, so a positive
					// what means data and a negative what is a status code.
					message.what = taskItems.size();
					message.obj = taskItems;
				} else {
					message.what = -2;
					message.obj = new ArrayList<TopicItem>();
				}
			} else {
				message.what = -1;
				message.obj = new ArrayList<TopicItem>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			message.what = -1;
			message.obj = new ArrayList<TopicItem>();
		}

		// arg1 is the page passed in as start; pageSize is not put in the message.
		message.arg1 = start;
		message.arg2 = requestId;
		handler.sendMessage(message);
	}
}
