/*
 * Fetches one page of topics from the topics endpoint, using parameters stored beforehand, and
 * posts the parsed list to a MessageSink. setRequest must be called before loadTopics, because the
 * URL and the parser's from and time values come from the stored params. dispatchResult sends what
 * 103 with the list, 109 for an empty or missing list, and 104 for a failed request, a null parse
 * result or a cast error.
 */
package com.obdera.medfy.phone.faq.favorite;

import android.content.Context;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.service.FaqResponseParser;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.utils.AppConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class TopicFetcher {
	private Context context;
	private MessageSink handler;

	public TopicFetcher(Context context, MessageSink handler) {
		this.context = context;
		this.handler = handler;
	}
	
	private int page;
	private Map<String, String> params;
	private String tag;
	public void setRequest(int page,Map<String, String> params,String tag){
		this.page = page;
		this.params = params;
		this.tag = tag;
	}

	public void loadTopics() {
			// 打包参数
			String url = StringUtils.buildUrl(AppConfig.getBaseUrl()
					+ "/interfaces/mobile.getTopics.v2.php", params);
			Logger2.log("dmh", "url2::" + url);
			InputStreamRequest request = new InputStreamRequest(url,
					new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							onStream((InputStream) response);
						}
						
						public void onStream(InputStream stream) {
							// When context is null, nothing is sent to the sink for this response.
							if (context != null) {
								ResponseMessage result = FaqResponseParser.getInstance().parseTopics(context, stream, 0, params.get("from"), params.get("time"), "");
								dispatchResult(page, result);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dispatchResult(page, null);
						}
					});
			BaseApplication.getInstance().addToRequestQueue(request);

	}

	public void dispatchResult(int page, ResponseMessage result) {
		Message msg = new Message();
		try {
			if (result != null) {
				// If obj is not a list, the cast throws ClassCastException, which the catch below
				// reports as 104.
				ArrayList obj = (ArrayList) result.getObj();
				if (obj != null && !obj.isEmpty()) {
					msg.what = 103;
					msg.obj = obj;
				} else {
					msg.what = 109;
				}
			} else {
				msg.what = 104;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 104;
		}
		handler.sendMessage(msg);
	}

	public static String defaultValue = "0"; // 默认值

}
