/*
 * Builds a 42-cell month grid (six rows of seven) for a month given as an offset from a supplied
 * current date. The second constructor first stores the current date as strings through the first
 * constructor, then turns the offsets into a year and a month in 1..12, and fills the grid with
 * fillDays. Cells before the month's first weekday hold zero or negative numbers, in-month cells
 * hold day numbers, and trailing cells count from 1 again for the next month. yearText and
 * monthText are left as the selected year and month once any in-month cell is filled.
 */
package com.obdera.medfy.phone.health.adapter;

import android.content.Context;
import android.content.res.Resources;

import com.obdera.medfy.phone.utils.CalendarUtils;

/**
 * 日历月
 */
public class CalendarMonth {
	/**
	 * 存放月份的天数
	 */
	private int[] days = new int[42];
	private String yearText;
	private String monthText;
	/**
	 * 当天的年
	 */
	private String year="";
	/**
	 * 当天的月
	 */
	private String month="";
	/**
	 * 当天的日
	 */
	private String day="";

	/**
	 * Keeps the current date as strings so fillDays can compare them with the month being filled;
	 * both display texts start empty.
	 */
	public CalendarMonth(int year, int month, int day) {
		super();
		this.yearText = "";
		this.monthText = "";
		this.year=String.valueOf(year);
		this.month=String.valueOf(month);
		this.day=String.valueOf(day);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param resource
	 * @param sltMonth
	 *            相对当天月份的偏移
	 * @param sltYear
	 *            相对当天年份的偏移
	 * @param currentYear
	 *            当天的年
	 * @param currentMonth
	 *            当天的月
	 * @param currentDay
	 *            当天的日
	 * @param selectDay
	 *            选择的天数
	 * **/
	public CalendarMonth(Context context, Resources resource, int sltMonth, int sltYear, int currentYear, int currentMonth, int currentDay,
			int selectDay) {
		this(currentYear, currentMonth, currentDay);
		// The offsets are added to the current year and month before normalising. For example,
		// current month 11 with offset +3 gives 14, which the branch below turns into month 2 of
		// the next year.
		sltYear += currentYear;
		//根据偏移确定月份
		sltMonth += currentMonth;
		if (sltMonth > 0) {
			// A positive multiple of 12 means December: 24 becomes month 12 with year + 1, rather
			// than month 0 with year + 2.
			if (sltMonth % 12 == 0) {
				sltYear += sltMonth / 12 - 1;
				sltMonth = 12;
			} else {
				sltYear += sltMonth / 12;
				sltMonth = sltMonth % 12;
			}
		} else {
			// A zero or negative total wraps back into earlier years. For example, 0 gives year -
			// 1 and month 12, and -13 gives year - 1 + (-1) = year - 2 and month -1 + 12 = 11.
			sltYear -= 1;
			sltYear += sltMonth / 12;
			sltMonth = sltMonth % 12 + 12;
		}
		//填充日期
		fillDays(sltYear, sltMonth);
	}

	/**
	 * 填充对应月份的天数
	 * 
	 * @param year
	 *            当前月份对应的年
	 * @param month
	 *            当前月份
	 */
	private void fillDays(int year, int month) {
		boolean isLeapYear = CalendarUtils.isLeapYear(year);//是否是闰年
		int dayInMonth = CalendarUtils.getDaysInMonth(isLeapYear, month);//月份的天数
		// indexOfMonth is also the number of leading cells that belong to the previous month.
		int indexOfMonth = CalendarUtils.getFirstDayOfWeek(year, month);//当前月第一天是星期中的第几天
		int immonth = 1;
		//填充日期月份
		for (int i = 0; i < this.days.length; i++) {
			if (i < indexOfMonth) {
				// Leading cells count up to 0. For example, with indexOfMonth 3 they hold -2, -1
				// and 0.
				this.days[i] = 0 - indexOfMonth + 1 + i;
			} else if (i < dayInMonth + indexOfMonth) {
				String day = String.valueOf(i - indexOfMonth + 1);
				this.days[i] = i - indexOfMonth + 1;
				if (this.year.equals(String.valueOf(year ))
						&& this.month.equals(String.valueOf(month))
						&& this.day.equals(day)) {
				}
				// This runs for every in-month cell, so the texts end as the filled month's year
				// and month.
				this.setYearText(String.valueOf(year ));
				this.setMonthText(String.valueOf(month ));
			} else {
				// Trailing cells restart at 1 and count the days of the following month until cell
				// 41.
				this.days[i] = immonth;
				immonth++;
			}
		}
	}

	public String getYearText() {
		return yearText;
	}

	public void setYearText(String yearText) {
		this.yearText = yearText;
	}

	public String getMonthText() {
		return monthText;
	}

	public void setMonthText(String monthText) {
		this.monthText = monthText;
	}
}
