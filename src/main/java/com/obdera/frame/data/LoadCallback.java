package com.obdera.frame.data;

/**
 * 加载结果的回调，由RequestTask和DataSource在主线程中调用
 */
public interface LoadCallback {

	/**
	 * 加载成功，结果可从任务或数据源中取得
	 */
	void onSuccess();

	/**
	 * 加载失败
	 */
	void onError(Throwable t);
}
