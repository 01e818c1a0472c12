/*
 * Each send starts a new thread that runs loadData, then posts the result to the main looper.
 * loadData may therefore block, while the listener always runs on the main thread.
 */
package com.obdera.frame.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;

/**
 * 本地请求：send()在后台线程中执行loadData，再在主线程中把结果交给监听器
 */
public abstract class BaseLocalRequest<T> implements LocalRequest<T> {
	protected Context context;
	private Response.Listener<T> listener;

	public BaseLocalRequest(Context context, Response.Listener<T> listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void send() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final LoadResult<T> result = loadData(context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							// A null LoadResult reaches the listener as null data, the same as a
							// result that holds null.
							listener.onResponse(result == null ? null : result.getData());
						}
					}
				});
			}
		}.start();
	}
}
