/*
 * Single-method callback that receives the message of a failed download.
 */
package com.obdera.frame.impl;

/**
 * 下载失败的回调，在主线程中调用
 */
public interface DownloadErrorListener {

	void onError(String msg);
}
