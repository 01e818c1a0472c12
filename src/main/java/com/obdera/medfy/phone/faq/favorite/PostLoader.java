/*
 * Requests one page of up to 20 posts of a topic, signed with AppConfig's key and the day's date,
 * and reports to a MessageSink. The codes are 0 with the ResponseMessage parsed by
 * FaqResponseParser, -1 when the reply is empty or not parsed, and -2 on a network error, each
 * carrying the caller's tag in arg1. setParams changes the topic, offset and tag used by the next
 * loadPosts call.
 */
package com.obdera.medfy.phone.faq.favorite;

import android.content.Context;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.service.FaqResponseParser;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.utils.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PostLoader {

	private int topicId;
	private int offset;
	private int tag;
	private Context context;
	private MessageSink handler;
	private ResponseMessage result = null;

	public void setParams(int topicId, int offset, int tag) {
		this.topicId = topicId;
		this.offset = offset;
		this.tag = tag;
	}

	public PostLoader(int topicId, int offset, int tag, Context context,
			MessageSink handler) {
		super();
		this.topicId = topicId;
		this.offset = offset;
		this.tag = tag;
		this.context = context;
		this.handler = handler;
	}

	public void loadPosts() {
		Map<String, String> params = new HashMap<String, String>();
		String dateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String pkeyString = AppConfig.getPkey();
		String nameString = pkeyString + dateString;
		String pkey = SignUtils.sign(nameString);
		// The id and tag are captured at request time, so a setParams call before the reply
		// arrives does not change which topic is parsed or which tag is reported.
		final int reqTopicId = topicId;
		final int reqTag = tag;

				params.put("topicid", String.valueOf(topicId));
		params.put("siteid", SiteIds.siteId);
		params.put("offset", String.valueOf(offset));
		params.put("num", String.valueOf(20));
		params.put("key", pkey);
		params.put("applytime", dateString);
		params.put("order", "0");
		String url = StringUtils.buildUrl(AppConfig.getBaseUrl()
				+ "/interfaces/mobile.getPosts.php", params);
		StringRequest query = new StringRequest(
				url,
				new Response.Listener() {

					@Override
					public void onResponse(Object response) {
						handleResponse((String) response);
					}

					public void handleResponse(String response) {
						Logger2.info("ScanCourseRequest", "response: " + response);
						InputStream bis;
						// An empty reply skips parsing, so deliverResult then sends -1.
						result = null;
						if (!StringUtils.isEmpty(response)) {
							bis = new ByteArrayInputStream(response.getBytes());
							if (bis != null) {
								result = FaqResponseParser.getInstance().parsePosts(
										context, bis, String.valueOf(reqTopicId));
							}
						}
						deliverResult(result, reqTag);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error is reported only if a handler was given, with -2 and the
						// request's tag.
						if (handler != null) {
							Message message = new Message();
							message.what = -2;
							message.arg1 = reqTag;
							handler.sendMessage(message);// 发送服务器请求失败消息
						}
					}

				});
		BaseApplication.getInstance().getRequestQueue().add(query);// 添加请求到队列当中即可；
	}

	/**
	 * Sends 0 with the parsed result, or -1 when result is null; the tag passed in always goes in
	 * arg1.
	 */
	private void deliverResult(ResponseMessage result, int tag) {
		if (result == null) {
			Message message = new Message();
			message.what = -1;
			message.arg1 = tag;
			handler.sendMessage(message);
		} else {
			Message message = new Message();
			message.what = 0;
			message.obj = result;
			message.arg1 = tag;
			handler.sendMessage(message);
		}
	}

}
