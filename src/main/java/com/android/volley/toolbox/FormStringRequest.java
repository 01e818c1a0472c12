package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.util.HashMap;
import java.util.Map;

/**
 * Not in stock Volley: a StringRequest sent as a form POST (unless another method is given) whose
 * getParams() is the request's own map, which the caller fills before the request is queued.
 */
public class FormStringRequest extends StringRequest {

	private final Map<String, String> params = new HashMap<String, String>();

	public FormStringRequest(int method, String url, Listener<String> listener, ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public FormStringRequest(String url, Listener<String> listener, ErrorListener errorListener) {
		this(Method.POST, url, listener, errorListener);
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return params;
	}
}
