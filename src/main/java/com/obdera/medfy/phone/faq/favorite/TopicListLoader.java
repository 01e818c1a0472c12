/*
 * Loads a user's own topic lists, chosen by request type: 107 for posted topics, 110 for replied
 * topics and 111 for followed topics, each parsed by its own FaqResponseParser method. loadTopics
 * stores the request settings in fields, builds the GET URL from params and queues the request
 * with a clamped retry count. dispatchResult turns the parse into a message: what 102 with the
 * list and arg1 set to requestArg2, 109 for an empty list and 104 on failure.
 */
package com.obdera.medfy.phone.faq.favorite;

import android.content.Context;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.service.FaqResponseParser;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.utils.AppConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户话题列表加载：发表、回复、关注
 */
public class TopicListLoader {
	private int requestType;
	private int requestArg;
	private int requestArg2;
	private String dataTag;
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Total from the last type 107 response; responses of other types leave it unchanged.
	 */
	public int totalNums = 0;
	private MessageSink handler;
	private Context context;

	public TopicListLoader(Context context, MessageSink handler) {
		this.context = context;
		this.handler = handler;
	}

	public void loadTopics(int requestType, int requestArg1, int requestArg2, Map<String, String> params, String dataTag, int retry) {
		this.requestType = requestType;
		this.requestArg = requestArg1;
		this.requestArg2 = requestArg2;
		// Replaces the initial empty map. The listener reads from and time through this field, so
		// a later loadTopics call changes what a still-pending earlier response sees.
		this.params = params;
		this.dataTag = dataTag;
		// 打包参数
		String url = StringUtils.buildUrl(AppConfig.getBaseUrl()
				+ "/interfaces/mobile.getTopics.v2.php", this.params);
		Logger2.log("dmh", "url2::" + url);
		InputStreamRequest request = new InputStreamRequest(url,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						onStream((InputStream) response);
					}
					
					public void onStream(InputStream stream) {
						ResponseMessage result = null;
						switch (requestType) {
						/** 我发表的话题 */
						case 107:
							// Reads params through the outer field, not the argument, so it uses
							// the map stored by the most recent loadTopics call.
							result = FaqResponseParser.getInstance().parseTopics(context, stream, 0, TopicListLoader.this.params.get("from"), TopicListLoader.this.params.get("time"), "");
							break;
						/** 我回复过话题 */
						case 110:
							result = FaqResponseParser.getInstance().parseReplyTopics(context, stream);
							break;
						/** 我关注的话题 */
						case 111:
							result = FaqResponseParser.getInstance().parseFollowTopics(context, stream);
							break;
						// Any other type leaves result null, which dispatchResult reports as 104.
						default:
							break;
						}
						dispatchResult(requestType, requestArg1, requestArg2, result);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dispatchResult(requestType, requestArg1, requestArg2, null);
					}
				});

		// A negative retry count is clamped to 0; each retry doubles the 10 second timeout.
		if (retry < 0) {
			retry = 0;
		}
		request.setRetryPolicy(new DefaultRetryPolicy(10000, retry, 1f));

		BaseApplication.getInstance().addToRequestQueue(request);
	}

	public void dispatchResult(int requestType, int requestArg, int requestArg2, ResponseMessage result) {
		Message msg = new Message();
		try {
			if (result != null) {
				switch (requestType) {
				case 107:
					totalNums = result.getNums();
					// A total of zero is not written, so the stored title refresh number keeps its
					// previous value.
					if (totalNums != 0) {
						MedfyPreferences.getInstance().setTitleFreshNumber(String.valueOf(totalNums));
					}
					ArrayList obj = (ArrayList) result.getObj();
					if (obj != null && obj.size() > 0) {
						msg.what = 102;
						msg.arg1 = requestArg2;
						msg.obj = obj;
					} else {
						msg.what = 109;
					}
					break;
				case 110:
				case 111:
					ArrayList topicList = (ArrayList) result.getObj();
					if (topicList != null && !topicList.isEmpty()) {
						msg.what = 102;
						msg.arg1 = requestArg2;
						msg.obj = topicList;
					} else {
						msg.what = 109;
					}
					break;
				// For an unknown type with a non-null result, what keeps the Message default of 0.
				default:
					break;
				}
			} else {
				msg.what = 104;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 104;
		}
		// arg2 carries the request type for every outcome, including failures.
		msg.arg2 = requestType;
		handler.sendMessage(msg);
	}

}
