/*
 * Posts a FeedbackInfo as a REQUEST_FEEDBACK request and drives a loading dialog through a
 * Callback. submit uses the inner FeedbackCallback: it shows the dialog on start and dismisses it
 * on error. On success it dismisses the dialog, shows a success toast and finishes the activity.
 * Offline calls do nothing, and any exception thrown during setup is caught and printed.
 */
package com.obdera.frame.analysis;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.VolleyErrorHelper;
import com.obdera.medfy.phone.R;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.data.RequestTask;
import com.obdera.frame.extra.LoadingDialogHelper;
import com.obdera.frame.impl.Callback;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.model.FeedbackInfo;
import com.obdera.frame.request.RequestType;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.widget.ToastUtils;

/**
 * 提交意见反馈
 */
public class FeedbackSubmitter {
	private Activity activity;

	public FeedbackSubmitter(Activity activity) {
		this.activity = activity;
	}

	public void submit(FeedbackInfo info) {
		submitWithCallback(info, new FeedbackCallback());
	}

	public void submitWithCallback(FeedbackInfo info, final Callback callback) {
		try {
			if (NetworkUtils.isConnected(activity)) {
				if (null != callback) {
					callback.onStart();
				}
				// With a null info no body is set here, so the request carries whatever body the
				// shared REQUEST_FEEDBACK object already holds.
				if (null != info) {
					RequestType reqType = RequestType.REQUEST_FEEDBACK;
					RequestData.RequestBodyBuilder builder = new RequestData.RequestBodyBuilder();
					RequestData body = builder.setFeedback(info).build();
					reqType.requestData = body;
				}
				final RequestTask<String> task = new RequestTask<String>(RequestType.REQUEST_FEEDBACK);
				task.setLoadCallback(new LoadCallback() {

					@Override
					public void onError(Throwable t) {
						// With a null callback a failure is not logged either, since the logging
						// sits inside this check.
						if (null != callback) {
							String error = VolleyErrorHelper.getMessage(t, activity);
							if(TextUtils.isEmpty(error)){
								error = "提交失败";
							}
							Logger2.error("AFeedback", error);
							callback.onError(error);
						}
					}

					@Override
					public void onSuccess() {
						if (null != callback) {
							callback.onSuccess(task.getResult());
						}
					}
				});
				task.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class FeedbackCallback implements Callback {
		@Override
		public void onStart() {
			LoadingDialogHelper.showDialog(activity, "正在提交...");
		}

		@Override
		public void onError(String error) {
			// On failure only the dialog is dismissed; no toast is shown and the activity stays
			// open.
			LoadingDialogHelper.dismissDialog(activity);
		}

		@Override
		public void onSuccess(Object result) {
			// The result is cast to String, matching the String result the task delivers.
			showFeedbackSuccess((String) result);
		}

		public void showFeedbackSuccess(String result) {
			LoadingDialogHelper.dismissDialog(activity);
			ToastUtils.showShort(activity, activity.getString(R.string.feedback_success));
			if (activity instanceof Activity) {
				activity.finish();
			}
		}
	}
}
