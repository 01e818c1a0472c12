/*
 * Volley request base whose subclasses decode the body with getResponseString. The success
 * listener is kept here and called from deliverResponse, and send hands the request to the
 * application's queue.
 */
package com.obdera.frame.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.activity.BaseApplication;

import java.io.UnsupportedEncodingException;

/**
 * 返回文本的Volley请求，子类在parseNetworkResponse中用getResponseString取得文本并解析。
 * send()把请求加入BaseApplication的请求队列。
 */
public abstract class JsonRequest<T> extends Request<T> implements RequestBase<T> {
	protected Context context;
	private Response.Listener<T> listener;

	public JsonRequest(Context context, String url, Response.ErrorListener errorListener,
			Response.Listener<T> listener) {
		// The short constructor always uses GET.
		this(Method.GET, context, url, errorListener, listener);
	}

	public JsonRequest(int method, Context context, String url,
			Response.ErrorListener errorListener, Response.Listener<T> listener) {
		super(method, url, errorListener);
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 按响应头的字符集（默认UTF-8）取得响应文本
	 */
	protected String getResponseString(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header: for example, "text/html;
			// charset=GBK" decodes as GBK. When no charset is given, UTF-8 is used.
			return new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform's default charset.
			return new String(response.data);
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public void send() {
		BaseApplication.getInstance().addRequest(this);
	}
}
