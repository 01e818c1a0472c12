package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Not in stock Volley: a request that hands its listener the response body as a stream. Its
 * getParams() is the request's own map, which the caller fills for a POST before queueing.
 */
public class InputStreamRequest extends Request<InputStream> {

	private final Listener<InputStream> listener;
	private final Map<String, String> params = new HashMap<String, String>();

	public InputStreamRequest(int method, String url, Listener<InputStream> listener,
			ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	public InputStreamRequest(String url, Listener<InputStream> listener,
			ErrorListener errorListener) {
		this(Method.GET, url, listener, errorListener);
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
		return Response.success((InputStream) new ByteArrayInputStream(response.data),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(InputStream response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
