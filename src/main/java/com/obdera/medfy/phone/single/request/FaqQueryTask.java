/*
 * Uploads one file to the FAQ endpoint, then registers the returned address with a second POST and
 * reports the outcome to a Callback. execute(path) runs doInBackground on a worker thread, which
 * does the multipart upload. onPostExecute then runs on the main thread, reads "result" from the
 * upload reply, stores it in the result field and queues a ParamPostRequest. That request's
 * listeners read the field, so onSuccess receives the uploaded address only when the second call's
 * code is "1". An empty address, a transport error or any other code goes to onError.
 */
package com.obdera.medfy.phone.single.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.request.RequestData.RequestBodyBuilder;
import com.obdera.frame.utils.DateUtils;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.LoadConfigManager;
import com.obdera.medfy.phone.login.util.ServerRequest;
import com.obdera.medfy.phone.single.chatupload.MultipartUploader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交FAQ
 * 
 */
public class FaqQueryTask extends BackgroundTask<String, String> {

	public com.obdera.frame.impl.Callback<String> callback;
	private Context context;
	/**
	 * Holds the address from the upload reply; onPostExecute writes it before it queues the
	 * request whose success listener reads it.
	 */
	private String result = "";
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			callback.onError("error");
		}
	};

	private Response.Listener<String> successListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String json) {
			// json is only the "code" field, which ParamPostRequest.deliverResponse extracts, so
			// an empty string here means the reply had no code or was not JSON.
			if ("1".equals(json)) {
				callback.onSuccess(result);
			} else {
				callback.onError("code!=1");
			}
		}
	};

	public FaqQueryTask(Context context,
			com.obdera.frame.impl.Callback<String> callback) {
		this.callback = callback;
		this.context = context;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(String result) {

		// This is empty when the upload reply was null, empty, not JSON or had no "result" key,
		// and every one of those cases ends in onError below.
		String url = extractResult(result);
		if (!TextUtils.isEmpty(url)) {
			this.result = url;
			DataType notification = DataType.User_Load;
			LoadConfigManager.getInstance().getUrl(notification);
			// The request data is assigned on the shared User_Load object itself, and it is set
			// here before the request below reads sm.getParams(notification).
			notification.requestData = new RequestBodyBuilder().append(url).build();
			LoadConfigManager sm = LoadConfigManager.getInstance();
			BaseApplication.getInstance().addToRequestQueue(
				new ParamPostRequest(sm.getUrl(notification), sm
						.getParams(notification), successListener, errorListener));
		} else {
			callback.onError("url empty");
		}
	}

	@Override
	public String doInBackground(String path) {
		List<String> filePath = new ArrayList<String>();
		filePath.add(path);
		String url = new ServerRequest().buildFaqUrl();
		return MultipartUploader.upload(url, buildParams(), filePath);
	}

	private Map<String, String> buildParams() {

		Map<String, String> params = new HashMap<String, String>();
		// The same time string is sent as its own parameter and fed into securecode, so both come
		// from one instant.
		String time = DateUtils.format(new Date());
		params.put("origin", "FAQ");
		params.put("time", time);
		params.put("securecode",
				SignUtils.signWithLength("FAQ_SECRET_KEY" + time, 16));
		// A new Random is created on each call, so each upload carries a different random value.
		params.put("random", String.valueOf(new Random().nextLong()));
		return params;
	}

	private String extractResult(String json) {
		// Starts empty so that every failure path returns "" and never null.
		String code = "";
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject getJson = new JSONObject(json);
				if (getJson.has("result")) {
					code = getJson.getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return code;
	}

}
