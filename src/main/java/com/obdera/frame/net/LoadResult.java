/*
 * Wraps one loaded value; only success() creates instances, storing data as given, null included.
 */
package com.obdera.frame.net;

/**
 * 本地加载的结果
 */
public class LoadResult<T> {
	private T data;

	private LoadResult(T data) {
		this.data = data;
	}

	public static <T> LoadResult<T> success(T data) {
		return new LoadResult<T>(data);
	}

	public T getData() {
		return data;
	}
}
