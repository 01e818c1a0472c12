/*
 * Volley GET request whose parse step runs CourseStatusParser.parseHistory. The history entries
 * are therefore written to local storage on Volley's parse thread, before the listener receives
 * the list.
 */
package com.obdera.medfy.phone.course.task;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * 获取服务器听课记录 任务; 成功时记录已存入本地, 返回的对象非null
 */
public class HistoryRequest extends BaseRequest<Object> {

	public HistoryRequest(String url, Response.Listener<Object> successListener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener, successListener);
	}

	@Override
	protected Response<Object> parseNetworkResponse(NetworkResponse response) {
		try {
			String string = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// The parser's result is delivered as a success whatever it is, null included.
			return Response.success((Object) new CourseStatusParser().parseHistory(string),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// parseHistory catches its own errors, so only a failure outside it, such as an
			// unknown charset, ends as a ParseError.
			return Response.error(new ParseError(e));
		}
	}
}
