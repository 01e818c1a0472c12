/*
 * Searches topics by keyword and posts the results to a MessageSink. buildUrl joins the params
 * into a query string by hand. loadSearchTopics queues a GET to the search endpoint with that URL,
 * then parses the response with FaqResponseParser, passing it the URL-encoded keyword.
 */
package com.obdera.medfy.phone.faq.favorite;

import android.content.Context;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.service.FaqResponseParser;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.utils.AppConfig;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class TopicSearchLoader {
	private Context context;
	private MessageSink handler;

	public TopicSearchLoader(Context context, MessageSink handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Returns null for an empty url or a null map, and the url unchanged for an empty map. Values
	 * are not encoded; the leading & becomes ? and every space becomes %20. For example, url "u"
	 * with {a="x y"} yields "u?a=x%20y". Entries follow the map's iteration order.
	 */
	public String buildUrl(String url, Map<String, String> p) {
		if (!StringUtils.isNotEmpty(url) || p == null) {
			return null;
		}
		String end = "";
		for (Iterator<Map.Entry<String, String>> it = p.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			String s = "&" + entry.getKey() + "=" + entry.getValue();
			end += s;
		}
		url = (url + end.replaceFirst("&", "?")).replaceAll(" ", "%20");
		return url;
	}

	public void loadSearchTopics(int requestType, int requestArg2, String keyword, Map<String, String> params) {
		String url = buildUrl(AppConfig.getBaseUrl() + "/interfaces/mobile.getSearchTopics.php", params);
		InputStreamRequest request = new InputStreamRequest(url,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						onStream((InputStream) response);
					}
					
					public void onStream(InputStream stream) {
						// The keyword reaches the parser URL-encoded, so a space in it becomes +.
						ResponseMessage result = FaqResponseParser.getInstance().parseSearchTopics(stream, 0, URLEncoder.encode(keyword));
						Message msg = new Message();
						// On success, what carries the number of results, arg1 the total from the
						// server, and arg2 requestArg2. Both an empty list and a non-1 status send
						// -2 with an empty list. An exception here also sends -2 with an empty list.
						if (result != null && result.getStatus() == 1) {
							try {
								ArrayList obj = (ArrayList) result.getObj();
								if (obj.size() != 0) {
									msg.what = obj.size();
									msg.obj = result.getObj();
									msg.arg2 = requestArg2;
									msg.arg1 = result.getNums();
									handler.sendMessage(msg);
								} else {
									msg.what = -2;
									msg.arg2 = requestArg2;
									msg.obj = new ArrayList();
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Message failMsg = new Message();
								failMsg.what = -2;
								failMsg.arg2 = requestArg2;
								failMsg.obj = new ArrayList();
								handler.sendMessage(failMsg);
							}
						} else {
							msg.obj = new ArrayList();
							msg.what = -2;
							msg.arg2 = requestArg2;
							handler.sendMessage(msg);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message msg = new Message();
						// -1 sets a network failure apart from the -2 cases, and this message
						// carries no obj.
						msg.what = -1;
						msg.arg2 = requestArg2;
						handler.sendMessage(msg);
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request);
	}

}
