package com.obdera.frame.net;

/**
 * 从本地（缓存、数据库）加载数据的请求
 */
public interface LocalRequest<T> extends RequestBase<T> {

	/**
	 * 加载数据，在后台线程中调用
	 *
	 * @param arg 上下文
	 */
	LoadResult<T> loadData(Object arg);
}
