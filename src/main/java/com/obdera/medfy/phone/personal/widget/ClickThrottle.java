/*
 * Rejects taps that come too soon after the previous one, using one static timestamp shared by
 * both checks; every call stores the current time, so a rejected tap also restarts the window.
 */
package com.obdera.medfy.phone.personal.widget;

/**
 * 防手抖的点击限流控制类
 */
public class ClickThrottle {

	/**上次点击的时间*/
	public static long lastClickTime;

	/**  防手抖，只检查距离上次点击，是否过快 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 800L) {
			lastClickTime = time;
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}

	/**
	 * 防手抖，自定义检查距离上次点击，是否过快
	 * 
	 * @param minClickInterval
	 *            最短的点击间隔，单位ms
	 * */
	public static boolean isFastClick(int minClickInterval) {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < minClickInterval) {
			lastClickTime = time;
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}

}
