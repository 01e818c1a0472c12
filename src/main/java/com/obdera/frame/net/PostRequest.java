/*
 * Sends a JsonRequest as a POST with form fields: the constructor fixes Method.POST and keeps the
 * map as given, and Volley reads it back through getParams() to build the form body.
 */
package com.obdera.frame.net;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

/**
 * 以表单参数POST的JsonRequest
 */
public abstract class PostRequest<T> extends JsonRequest<T> {
	private Map<String, String> params;

	public PostRequest(Context context, String url, Map<String, String> params,
			Response.ErrorListener errorListener, Response.Listener<T> listener) {
		super(Method.POST, context, url, errorListener, listener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
}
