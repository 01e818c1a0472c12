/*
 * Turns a count of seconds into zero-padded hours, minutes and seconds.
 */
package com.obdera.frame.utils;

import java.util.Locale;

/**
 * 把秒数格式化为"时:分:秒"
 */
public class TimeFormatter {

	public static String format(long seconds) {
		// 3725 gives "01:02:05"; hours are not capped at 24.
		return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600,
				seconds % 3600 / 60, seconds % 60);
	}

	/**
	 * 秒数的字符串形式, 不是数字时原样返回
	 */
	public static String format(String seconds) {
		try {
			return format(Long.parseLong(seconds.trim()));
		} catch (RuntimeException e) {
			// Null input also ends up here, as a NullPointerException, and returns null.
			return seconds;
		}
	}
}
