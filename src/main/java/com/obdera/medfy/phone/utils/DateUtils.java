/*
 * Date helpers for "yyyy-MM-dd" strings. Day arithmetic sets DAY_OF_MONTH past the month's range
 * and relies on the lenient Calendar to roll the date into the neighbouring month. The two
 * isContinuous methods build on addDaysToDate and subtractDays: they walk day by day from a start
 * date and query the day markers 1, 2 and 3 from CalendarDbService.
 */
package com.obdera.medfy.phone.utils;

import com.obdera.medfy.phone.health.service.CalendarDbService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/**
	 * Returns the first date minus the second in whole days, positive when the first is later,
	 * truncated toward zero; a null, empty or unparsable argument yields 0.
	 */
	public static long daysBetween(String strDateOne, String strDateTwo) {
		long betweenMS = 0;
		try {
			if (strDateOne != null && !strDateOne.equals("") && strDateTwo != null
					&& !strDateTwo.equals("")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date beginDate = sdf.parse(strDateOne);
				Date endDate = sdf.parse(strDateTwo);
				long beginMS = beginDate.getTime();
				long endMS = endDate.getTime();
				betweenMS = (beginMS - endMS) / (1000 * 60 * 60 * 24);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return betweenMS;

	}

	/**
	 * 在当前日期st上增加addD天
	 * 
	 * @param st
	 * @param addD
	 * @return
	 */
	public static String addDays(String st, int addD) {
		Calendar clog = Calendar.getInstance();
		Date date = null;
		String outDate = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(st);
			clog.setTime(date);
			int day = clog.get(Calendar.DAY_OF_MONTH);
			// Example: day 30 plus 5 in a 31-day month normalises to day 4 of the next month.
			clog.set(Calendar.DAY_OF_MONTH, day + addD);
			outDate = new SimpleDateFormat("yyyy-MM-dd").format(clog.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return outDate;
	}

	/**
	 * 在日期st上增加addD天
	 * 
	 * @param st
	 * @param addD
	 * @return
	 */
	public static String addDaysToDate(String st, int addD) {
		Calendar clog = Calendar.getInstance();
		Date date = null;
		String outDate = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(st);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Here a parse failure is only printed, and the null date then reaches setTime, which
		// throws.
		clog.setTime(date);
		int day = clog.get(Calendar.DAY_OF_MONTH);
		clog.set(Calendar.DAY_OF_MONTH, day + addD);
		outDate = new SimpleDateFormat("yyyy-MM-dd").format(clog.getTime());
		return outDate;
	}

	public static String subtractDays(String st, int subD) {
		Calendar clog = Calendar.getInstance();
		Date date = null;
		String outDate = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(st);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		clog.setTime(date);
		int day = clog.get(Calendar.DAY_OF_MONTH);
		// A result below day 1 rolls back into the previous month.
		clog.set(Calendar.DAY_OF_MONTH, day - subD);
		outDate = new SimpleDateFormat("yyyy-MM-dd").format(clog.getTime());
		return outDate;
	}

	/**
	 * 从日期st起向后10天内，是否在遇到标记1之前遇到标记2（st本身为3时返回true）
	 * 
	 * @param st
	 * @return
	 */
	public static boolean isContinuousBefore(String st,CalendarDbService db) {
		boolean flag = true;
		// A marker of 3 on st ends the search at once with true.
		if (db.getMenstruation(st) == 3)
			return flag;
		// Checks st and the next 10 days, 11 in all: marker 2 gives true, and marker 1 on a later
		// day gives false. Marker 1 on st itself is passed over, and finding neither marker gives
		// false.
		for (int i = 0; i <= 10; i++) {
			int period = db.getMenstruation(addDaysToDate(st, i));
			if (period == 2) {
				flag = true;
				break;
			} else if (period == 1 && i != 0) {
				flag = false;
				break;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 从日期st起向前10天内，是否在遇到标记2之前遇到标记1（st本身为3时返回true）
	 * 
	 * @param st
	 * @return
	 */
	public static boolean isContinuousAfter(String st,CalendarDbService db) {
		boolean flag = true;
		// Mirrors isContinuousBefore backwards: marker 1 gives true, marker 2 before st gives
		// false, and finding neither gives false.
		if (db.getMenstruation(st) == 3)
			return flag;
		for (int i = 0; i <= 10; i++) {
			int period = db.getMenstruation(subtractDays(st, i));
			if (period == 1) {
				flag = true;
				break;
			} else if (period == 2 && i != 0) {
				flag = false;
				break;
			} else {
				flag = false;
			}

		}
		return flag;
	}
}
