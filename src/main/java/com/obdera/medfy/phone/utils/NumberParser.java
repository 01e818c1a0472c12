/*
 * Lenient helpers for parsing and checking number strings and "yyyy-MM-dd HH:mm:ss" times. Bad
 * input falls back to a default value, the epoch or the raw text instead of throwing.
 */
package com.obdera.medfy.phone.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数字与时间串的解析
 */
public class NumberParser {

	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 解析整数, 为空或不是整数时返回defaultValue
	 */
	public static int parseInt(String s, int defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		try {
			// Surrounding spaces are ignored: " 42 " gives 42. A value past the int range, such as
			// "3000000000", gives defaultValue.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 是否只由数字组成, 如 "12"
	 */
	public static boolean isNumeric(String s) {
		// Spaces are not trimmed here, so " 12" and "" are both false.
		return s != null && s.matches("\\d+");
	}

	/**
	 * 是否是一个数, 可带小数, 如 "36.5"
	 */
	public static boolean isNumber(String s) {
		// For example, "-36.5" is true, while ".5", "1e3" and "+3" are false.
		return s != null && s.trim().matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * 解析 yyyy-MM-dd HH:mm:ss 的时间, 为空或无法解析时返回 1970-01-01 00:00:00 UTC
	 */
	public static Date parseTime(String time) {
		if (time != null) {
			try {
				return new SimpleDateFormat(TIME_PATTERN).parse(time.trim());
			} catch (ParseException e) {
				// 按最早的时间处理
			}
		}
		// Null or unparseable input gives the epoch, so such times sort first.
		return new Date(0);
	}

	/**
	 * 列表里显示的时间: 当天的显示 HH:mm, 其他的显示 yyyy-MM-dd; 无法解析时原样返回
	 */
	public static String formatTime(String time) {
		if (time == null) {
			return "";
		}
		try {
			Date date = new SimpleDateFormat(TIME_PATTERN).parse(time.trim());
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			// Both dates are formatted as days in the default time zone. For example, today at
			// 09:05 shows "09:05", and yesterday shows its date.
			if (day.format(date).equals(day.format(new Date()))) {
				return new SimpleDateFormat("HH:mm").format(date);
			}
			return day.format(date);
		} catch (ParseException e) {
			// Unparseable text is shown as it was given.
			return time;
		}
	}
}
