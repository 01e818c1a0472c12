/*
 * Debounces clicks with one shared timestamp and checks for a large screen through the resources
 * ViewUtils.init stores.
 */
package com.obdera.frame.utils;

import android.content.res.Configuration;

/**
 * 屏幕工具
 */
public class ScreenUtils {

	public static long lastClickTime;

	/**
	 * 距上次点击不足interval毫秒时返回true, 否则记录本次点击并返回false
	 */
	public static synchronized boolean isFastClick(long interval) {
		long now = System.currentTimeMillis();
		// Rejected clicks keep the old timestamp: with interval 500 and a click accepted at 1000,
		// a tap at 1300 gives true.
		if (now - lastClickTime < interval) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/** 大屏设备(平板) */
	public static boolean isTablet() {
		if (ViewUtils.getResources() == null)
			return false;
		return (ViewUtils.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
