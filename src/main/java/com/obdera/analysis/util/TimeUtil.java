package com.obdera.analysis.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具: record times are "yyyy-MM-dd HH:mm:ss" in local time.
 */
public class TimeUtil {

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String getCurrentTime() {
		return now();
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}
}
