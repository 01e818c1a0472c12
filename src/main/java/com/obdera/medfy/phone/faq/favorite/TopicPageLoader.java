/*
 * Loads a page of topics for the "问答" or the "首页" source, named by sourceType, and posts the list
 * to a MessageSink. The base URL comes from the baseurl property of ConfigManager, and the request
 * is queued with sourceType passed as an extra argument. For a non-empty list, dispatchResult also
 * writes the server total into shared state. The target depends on sourceType and mode: the title
 * refresh number for "问答" with mode 1, AnswerFragment.sPageIndex for "问答" with any other mode, and
 * HomeTopicListView.allNums for "首页".
 */
package com.obdera.medfy.phone.faq.favorite;

import android.content.Context;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.fragment.AnswerFragment;
import com.obdera.medfy.phone.faq.service.FaqResponseParser;
import com.obdera.medfy.phone.faq.view.HomeTopicListView;
import com.obdera.medfy.phone.health.handler.MessageSink;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class TopicPageLoader {
	private String sourceType;//"问答"、"首页"
	/**
	 * Only read for the "问答" source, where 1 sends the total to preferences and any other value
	 * sends it to AnswerFragment.sPageIndex.
	 */
	private int mode = 0;
	private Context context;
	private MessageSink handler;

	public TopicPageLoader(Context context, MessageSink handler, String sourceType) {
		this.context = context;
		this.handler = handler;
		this.sourceType = sourceType;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void loadTopics(int requestType, int requestArg1, int requestArg2, Map<String, String> params) {
			String url = StringUtils.buildUrl(ConfigManager.getInstance().getProperties().getProperty("baseurl") + "/interfaces/mobile.getTopics.v2.php", params);
			InputStreamRequest request = new InputStreamRequest(url,
					new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							onStream((InputStream) response);
						}

						public void onStream(InputStream stream) {
							ResponseMessage result = FaqResponseParser.getInstance().parseTopics(context, stream, 0, params.get("from"), params.get("time"), sourceType);
							dispatchResult(requestType, requestArg1, requestArg2, result);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dispatchResult(requestType, requestArg1, requestArg2, (ResponseMessage) null);
						}
					});
			BaseApplication.getInstance().addToRequestQueue(request, sourceType);
	}

	public void dispatchResult(int requestType, int dataTag, int requestArg2, ResponseMessage result) {
		Message msg = new Message();
		try {
			if (result != null) {
				ArrayList obj = (ArrayList) result.getObj();
				if (obj != null && !obj.isEmpty()) {
					msg.what = 103;
					msg.obj = obj;
					if("问答".equals(sourceType)){
						if(mode == 1){
							MedfyPreferences.getInstance().setTitleFreshNumber(String.valueOf(result.getNums()));
						}else{
							AnswerFragment.sPageIndex = result.getNums();
						}
					}else if("首页".equals(sourceType)){
						HomeTopicListView.allNums = result.getNums();
					}
				} else {
					msg.what = 109;
					// Every non-success outcome still puts an empty list in obj, so receivers
					// always get a list.
					msg.obj = new ArrayList();
				}
			} else {
				msg.what = 104;
				msg.obj = new ArrayList();
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 104;
			msg.obj = new ArrayList();
		}
		// arg1 carries requestArg2 and arg2 the request type for every outcome.
		msg.arg1 = requestArg2;
		msg.arg2 = requestType;
		handler.sendMessage(msg);
	}
	public static String defaultValue = "0"; // 默认值

}
