/*
 * Callback for an asynchronous result: a typed value on success, no details on failure.
 */
package com.obdera.medfy.phone.app.ui.widget;

/**
 * 请求结果回调
 */
public interface ResultCallback<T> {
	void onSuccess(T result);

	void onFailure();
}
