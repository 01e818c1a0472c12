/*
 * Single-method callback that a download calls when it completes.
 */
package com.obdera.frame.impl;

/**
 * 下载完成的回调，在主线程中调用
 */
public interface DownloadCallback {

	void onFinish();
}
