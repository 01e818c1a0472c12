/*
 * Posts the given token string as the body of a REQUEST_TOKEN request when the device is online.
 * It reports start, success with the returned result, or the failure text to an optional Callback.
 * Offline calls do nothing and never reach the callback.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.VolleyErrorHelper;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.data.RequestTask;
import com.obdera.frame.impl.Callback;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.request.RequestType;
import com.obdera.frame.utils.NetworkUtils;

/**
 * 分析系统 - 提交token
 */

public class AToken {
	private Context context;

	public AToken(Context _context) {
		context = _context;
	}

	public void submit(String token) {
		submitWithCallback(token, null);
	}

	public void submitWithCallback(String token, final Callback<String> callback) {
		if (NetworkUtils.isConnected(context)) {
			if (null != callback) {
				callback.onStart();
			}
			RequestType reqType = RequestType.REQUEST_TOKEN;
			RequestData.RequestBodyBuilder builder = new RequestData.RequestBodyBuilder();
			RequestData body = builder.setBody(token).build();
			// The body is stored on the shared REQUEST_TOKEN object the task is built from, so it
			// must be set before the task is created and executed.
			reqType.requestData = body;

			final RequestTask<String> task = new RequestTask<String>(reqType);
			task.setLoadCallback(new LoadCallback() {
				@Override
				public void onError(Throwable t) {
					// No fallback text is applied here, so an empty error message is passed on
					// unchanged.
					String error = VolleyErrorHelper.getMessage(t, context);
					Logger2.error("AToken", "提交Token失败" + error);
					if (null != callback) {
						callback.onError(error);
					}
				}

				@Override
				public void onSuccess() {
					String result = task.getResult();
					Logger2.info("AToken", "提交token成功：" + result);
					if (null != callback) {
						callback.onSuccess(result);
					}
				}
			});
			task.execute();
		}
	}
}
