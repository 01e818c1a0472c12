/*
 * Converts a calendar grid cell into a year-MM-dd string from the adapter's year, month and day
 * strings, and moves to the neighbouring month for cells outside the shown month.
 */
package com.obdera.medfy.phone.utils;

import com.obdera.medfy.phone.health.adapter.CalendarAdapter;

public class CalendarDateUtils {

	/**
	 * 7 gives "07"; values of 10 and above are unchanged.
	 */
	public static String padTwoDigits(int iResult) {
		if (iResult < 10) {
			return "0" + iResult;
		} else {
			return iResult + "";
		}
	}

	public static String getShiftedDate(CalendarAdapter calendarAdapter, int position) {
		int leadOffset = calendarAdapter.getLeadingOffset();
		int maxPosition = calendarAdapter.getLastDayPosition();
		String shiftedYear = calendarAdapter.getRemark();
		String shiftedMonth = calendarAdapter.getNote();
		String shiftedDate = calendarAdapter.getDayString(position);
		// Leading cells belong to the previous month and cells past the last day to the next
		// month, and the year wraps at each end: month 1 of year Y with a leading day 30 gives
		// (Y-1)-12-30.
		if (position >= 0 && position < leadOffset) {
			if (Integer.valueOf(shiftedMonth) == 1) {
				shiftedYear = (Integer.valueOf(shiftedYear) - 1) + "";
				shiftedMonth = "12";
			} else {
				shiftedMonth = (Integer.valueOf(shiftedMonth) - 1) + "";
			}
		} else if (position > maxPosition) {
			if (Integer.valueOf(shiftedMonth) == 12) {
				shiftedYear = (Integer.valueOf(shiftedYear) + 1) + "";
				shiftedMonth = "1";
			} else {
				shiftedMonth = (Integer.valueOf(shiftedMonth) + 1) + "";
			}
		}
		int iShiftedDate = Integer.valueOf(shiftedDate);
		int iShiftedMonth = Integer.valueOf(shiftedMonth);
		return shiftedYear + "-" + padTwoDigits(iShiftedMonth) + "-" + padTwoDigits(iShiftedDate);
	}

}
