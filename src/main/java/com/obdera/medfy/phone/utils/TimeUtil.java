/*
 * Date helpers built on SimpleDateFormat and Calendar in the default time zone. They format the
 * current time, parse and format "yyyy-MM-dd" dates, shift a date by days and count the days
 * between two dates. daysBetween and its two aliases return 0 on any parse failure.
 */
package com.obdera.medfy.phone.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期计算与请求时间
 */
public class TimeUtil {

	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * 请求用的当前时间, yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		// Formatted in the device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 解析 yyyy-MM-dd, 无法解析时返回 null
	 */
	public static Date parseDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_PATTERN).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 格式化为 yyyy-MM-dd
	 */
	public static String normalizeDate(Date date) {
		return new SimpleDateFormat(DATE_PATTERN).format(date);
	}

	/**
	 * date 之后 days 天 (days 为负时是之前)
	 */
	public static Date addDays(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar rolls over month ends: January 31 plus 1 day gives February 1.
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	/**
	 * end 比 start 晚的天数, end 早时为负
	 */
	public static int diffDays(Date start, Date end) {
		// 四舍五入, 跨夏令时的一天不是整 24 小时
		return (int) Math.round((end.getTime() - start.getTime()) / (double) DAY_MILLIS);
	}

	/**
	 * 两个按 pattern 写的日期相差的天数 (end - start); 无法解析时返回 0
	 */
	public static double daysBetween(String start, String end, String pattern) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// The whole-day count is returned as a double. A bad pattern, null input or
			// unparseable text all give 0.
			return diffDays(format.parse(start), format.parse(end));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Same result as daysBetween.
	 */
	public static double diffInDays(String start, String end, String pattern) {
		return daysBetween(start, end, pattern);
	}

	/**
	 * Same result as daysBetween.
	 */
	public static double getDaysDifference(String start, String end, String pattern) {
		return daysBetween(start, end, pattern);
	}
}
