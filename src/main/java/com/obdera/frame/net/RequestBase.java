package com.obdera.frame.net;

/**
 * RequestTask和DataSource执行的请求：网络请求（JsonRequest）或本地加载（LocalRequest）。
 * 结果交给构造请求时传入的监听器。
 *
 * @param <T> 结果类型
 */
public interface RequestBase<T> {

	/**
	 * 发出请求
	 */
	void send();
}
