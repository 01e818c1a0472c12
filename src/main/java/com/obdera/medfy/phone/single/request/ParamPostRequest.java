/*
 * Sends a form POST whose fields come from the map given to the constructor, and passes only the
 * "code" field of the JSON reply on to the listener.
 */
package com.obdera.medfy.phone.single.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.FormStringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamPostRequest extends FormStringRequest {

	private Map<String, String> params;

	public ParamPostRequest(String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Request.Method.POST, url, listener, errorListener);
		this.params = params;

	}

	@Override
	public Map<String, String> getParams() throws com.android.volley.AuthFailureError {
		// Volley builds the form body from this map exactly as the caller supplied it.
		return params;
	}

	/**
	 * 解析收到的服务端数据，把其中的code交给客户端
	 * 
	 * @param json
	 *            收到的服务端JSON
	 */
	@Override
	protected void deliverResponse(String json) {
		// This stays "" when the body is not JSON or has no "code"; for example,
		// {"code":"1","msg":"x"} delivers "1".
		String code = "";
		try {
			JSONObject getJson = new JSONObject(json);
			if (getJson.has("code")) {
				code = getJson.getString("code");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.deliverResponse(code);
	}

}
