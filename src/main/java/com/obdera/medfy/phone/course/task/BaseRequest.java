/*
 * Abstract Volley request that hands each parsed result to an optional success listener and sends
 * a header map that starts empty; subclasses still implement Volley's parseNetworkResponse.
 */
package com.obdera.medfy.phone.course.task;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> extends Request<T> {
	private Response.Listener<T> listener;
	private Map<String, String> headers;

	public BaseRequest(int method, String url,
			Response.ErrorListener errorListener, Response.Listener<T> listener) {
		super(method, url, errorListener);
		this.listener = listener;
		this.headers = new HashMap<String,String>();
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		// The live map is returned, so headers added to it before the request is sent are
		// included.
		return headers;
	}
}
