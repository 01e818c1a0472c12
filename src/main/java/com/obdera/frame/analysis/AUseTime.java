/*
 * Uploads a usage-time string as the body of a REQUEST_USEITME request, and does nothing when the
 * string is null or empty or the device is offline. On success it logs the result, resets the
 * stored app start time to 0, and passes the result to the optional Callback. On failure it passes
 * Volley's error message.
 */
package com.obdera.frame.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyErrorHelper;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.data.RequestTask;
import com.obdera.frame.extra.AppPreferenceUtil;
import com.obdera.frame.impl.Callback;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.request.RequestType;
import com.obdera.frame.utils.NetworkUtils;

public class AUseTime {
	private Context context;

	public AUseTime(Context _context) {
		context = _context;
	}

	public void submit(String index) {
		submitWithCallback(index, null);
	}

	public void submitWithCallback(String usetime, final Callback<String> callback) {
		if (!TextUtils.isEmpty(usetime) && NetworkUtils.isConnected(context)) {
			if (null != callback) {
				callback.onStart();
			}
			Logger2.info("AUseTime", "提交使用时长：" + usetime);

			RequestType reqType = RequestType.REQUEST_USEITME;
			RequestData.RequestBodyBuilder builder = new RequestData.RequestBodyBuilder();
			RequestData body = builder.setBody(usetime).build();
			// The body is held on the shared REQUEST_USEITME object, so it is set before the task
			// is created from it.
			reqType.requestData = body;
			final RequestTask<String> task = new RequestTask<String>(reqType);
			task.setLoadCallback(new LoadCallback() {

				@Override
				public void onError(Throwable t) {
					String error = VolleyErrorHelper.getMessage(t, context);
					if (null != callback) {
						callback.onError(error);
					}
				}

				@Override
				public void onSuccess() {
					String result = task.getResult();
					Logger2.info("AUseTime", "提交使用时长成功：" + result);
					// The reset happens only after success, so the start time stays in place when
					// the upload fails.
					AppPreferenceUtil.setAppStartTime(0);
					if (null != callback) {
						callback.onSuccess(result);
					}
				}
			});
			task.execute();
		}
	}
}
