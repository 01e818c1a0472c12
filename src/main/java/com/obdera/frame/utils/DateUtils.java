/*
 * Formats and parses time strings with a new SimpleDateFormat on each call, so no formatter
 * instance is shared between threads, and Locale.CHINA keeps the output independent of the device
 * locale. Most named helpers forward to format(date), and the parse helpers return null instead of
 * throwing.
 */
package com.obdera.frame.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具: 接口使用的时间串格式为"yyyy-MM-dd HH:mm:ss"
 */
public class DateUtils {

	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String format(Date date) {
		return format(date, PATTERN);
	}

	/**
	 * formatDate, formatDateTime and formatTimestamp all give the full PATTERN form, time of day
	 * included.
	 */
	public static String formatDate(Date date) {
		return format(date);
	}

	public static String formatDateTime(Date date) {
		return format(date);
	}

	public static String formatTimestamp(Date date) {
		return format(date);
	}

	/** 无分隔符的时间串, 如20150101120000 */
	public static String formatCompact(Date date) {
		return format(date, "yyyyMMddHHmmss");
	}

	public static String formatDisplayDate(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	public static String formatDisplayTime(Date date) {
		return format(date, "yyyy-MM-dd HH:mm");
	}

	public static String now() {
		return format(new Date());
	}

	public static String getTimeString() {
		return now();
	}

	/**
	 * 解析时间串, 无法解析时返回null
	 */
	public static Date parse(String time) {
		// A null string returns null before any parsing is attempted.
		if (time == null)
			return null;
		try {
			return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date parseDate(String time) {
		return parse(time);
	}

	/**
	 * 到期时间(时间串或"yyyy-MM-dd", 后者当天有效)是否还未到, 无法解析时返回false
	 */
	public static boolean isNotExpired(String endTime) {
		Date end = parse(endTime);
		// The date-only form is tried only after the full pattern fails; adding 86,400,000 ms (one
		// day) moves the end to the next midnight, so the date stays valid through its whole last
		// day.
		if (end == null && endTime != null) {
			try {
				end = new Date(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
						.parse(endTime.trim()).getTime() + 24L * 3600 * 1000);
			} catch (ParseException e) {
				return false;
			}
		}
		return end != null && new Date().before(end);
	}

	/**
	 * 给定时间到现在经过的分钟数, 无法解析时返回-1
	 */
	public static int parseMinutes(String time) {
		Date date = parse(time);
		if (date == null)
			return -1;
		// Integer division truncates: a time 150,000 ms ago gives 2, and a time in the future
		// gives a negative count.
		return (int) ((System.currentTimeMillis() - date.getTime()) / 60000);
	}
}
