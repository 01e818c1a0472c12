package com.obdera.medfy.phone.health.adapter;

/**
 * Day selection and month paging are reported separately. newMonth comes before newYear in the
 * arguments.
 */
public interface CalendarListener {

	void onDaySelected(int day);

	void onMonthChanged(int newMonth, int newYear);
}
