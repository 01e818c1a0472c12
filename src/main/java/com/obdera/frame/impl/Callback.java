package com.obdera.frame.impl;

/**
 * 异步操作的回调：开始、成功返回结果、失败返回错误信息
 *
 * @param <T> 结果类型
 */
public interface Callback<T> {

	void onStart();

	void onSuccess(T result);

	void onError(String error);
}
