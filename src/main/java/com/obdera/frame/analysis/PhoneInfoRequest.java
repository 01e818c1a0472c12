/*
 * Volley request used by PhoneInfoTask. It sends the form fields RequestApi builds for the task's
 * request type, and turns the reply text into a String with the raw "NO_TYPE" parser.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.net.JsonRequest;
import com.obdera.frame.parser.RawParserFactory;

import java.util.Map;

/**
 * 提交手机信息的请求
 */
class PhoneInfoRequest extends JsonRequest<String> {
	final PhoneInfoTask task;

	PhoneInfoRequest(PhoneInfoTask task, int method, Context context, String url, Response.ErrorListener
			errorListener, Response.Listener listener) {
		super(method, context, url, errorListener, listener);
		this.task = task;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return task.requestApi.buildParams(task.requestType);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String result;
		try {
			// Any failure while reading or parsing becomes a Volley error with no message, which
			// goes to the error listener instead of a result.
			result = (String) RawParserFactory.getInstance().getParser("NO_TYPE").parse(task.outer.context, null, getResponseString(response));
		} catch (Exception e) {
			e.printStackTrace();
			return Response.error(new VolleyError());
		}
		return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
	}
}
