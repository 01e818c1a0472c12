/*
 * Gregorian calendar helpers: leap-year test, length of a month and weekday of a month's first
 * day, with months numbered 1–12.
 */
package com.obdera.medfy.phone.utils;

import java.util.Calendar;

public class CalendarUtils {
	public static boolean isLeapYear(int year) {
		// Century years are leap only when divisible by 400; other years are leap when divisible
		// by 4.
		return (year % 100 == 0 && year % 400 == 0)
				|| (year % 100 != 0 && year % 4 == 0);
	}

	/**
	 * 获取年月对应的日期总数
	 * @param isLeapYear	传入该属性判断是否为闰年
	 * @param month 月份（1-12）
	 * @return
	 */
	public static int getDaysInMonth(boolean isLeapYear, int month) {
		int days = 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		case 2:
			if (isLeapYear) {
				days = 29;
			} else {
				days = 28;
			}
			break;
		// Months outside 1–12 yield 0.
		default:
			break;
		}
		return days;

	}
	/**
	 * 
	 * @param year 年
	 * @param month 月
	 * @return 该年月第一天是星期几（0-6）
	 */
	public static int getFirstDayOfWeek(int year,int month){
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, hence month-1; DAY_OF_WEEK runs from Sunday=1, so the
		// result runs from 0 for Sunday to 6 for Saturday.
		calendar.set(year,month-1, 1);
		int dayOfWeek=calendar.get(Calendar.DAY_OF_WEEK)-1;
		return dayOfWeek;
	}
}
