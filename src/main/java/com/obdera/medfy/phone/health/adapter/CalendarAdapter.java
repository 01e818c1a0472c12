/*
 * Builds a six-week grid of 42 day numbers for one month and draws each number as a calendar cell.
 * The full constructor turns a base date plus month and year offsets into the month to show.
 * fillMonth then fills days, daysInMonth and leadingOffset. getView, isEnabled and the position
 * getters all read those fields, so they agree only after that constructor has run. Cells before
 * leadingOffset and after the month's last day hold numbers from the neighbouring months but are
 * hidden and disabled. When -1 is passed as the selection and the base date falls in the shown
 * month, the base date's cell becomes selected.
 */
package com.obdera.medfy.phone.health.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.utils.CalendarUtils;

/**
 * 类说明: 日历控件adapter
 */
public class CalendarAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Holds 42 cells, six rows of seven; getCount reports this length, so every month shows the
	 * same number of cells.
	 */
	private int[] days = new int[7 * 6];// 存储日期

	/**
	 * -1 means no cell is selected; fillMonth replaces it with today's cell only while it is still
	 * -1, so a position passed to the constructor wins.
	 */
	private int selectedPosition = -1; // 当前选中的日期
	private String remark = "";
	private String note = "";
	private String year = "";
	private String month = "";
	private String day = "";
	private int calendarType = -1;
	private int daysInMonth = 0;
	private int leadingOffset = 0;

	public void setSelectedPosition(int selectedPosition) {

		this.selectedPosition = selectedPosition;

	}

	/**
	 * Only records the date as strings for the today match in fillMonth; it leaves context null
	 * and does not fill the grid.
	 */
	public CalendarAdapter(int year, int month, int day) {
		this.year = year + "";
		this.month = month + "";
		this.day = day + "";
	}

	public CalendarAdapter(Context context, Resources rs, int jumpMonth,
			int jumpYear, int year_c, int month_c, int day_c, int selectedPosition,
			int calendarType) {

		this(year_c, month_c, day_c);

		this.context = context;
		this.calendarType = calendarType;
		this.selectedPosition = selectedPosition;

		int stepYear = year_c + jumpYear;

		// Example: month_c 11 with jumpMonth 3 gives totalMonth 14, which is month 2 of
		// stepYear+1; month_c 3 with jumpMonth -5 gives -2, which is month 10 of stepYear-1. A
		// total of 0 or a multiple of 12 maps to December.
		int totalMonth = month_c + jumpMonth;
		int shownMonth = totalMonth > 0 ? (totalMonth % 12 == 0 ? 12
				: totalMonth % 12) : (12 + totalMonth % 12);
		int shownYear = totalMonth > 0 ? (totalMonth % 12 == 0 ? (stepYear
				+ totalMonth / 12 - 1) : (stepYear + totalMonth / 12))
				: (stepYear - 1 + totalMonth / 12);

		fillMonth(shownYear, shownMonth);

	}

	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Uses the same range test as getView, so only cells of the shown month accept clicks.
		return position < daysInMonth + leadingOffset && position >= leadingOffset;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes list views ask isEnabled about each position.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder cell = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.nvren_calendartext, null);
			cell = new CellHolder();
			cell.text = (TextView) convertView.findViewById(R.id.tvtext);
			cell.todayLayout = convertView.findViewById(R.id.nvren_calendarTodayLayout);
			convertView.setTag(cell);
		} else {
			cell = (CellHolder) convertView.getTag();
		}

		int date = days[position];
		String td = String.valueOf(date);
		cell.text.setText(td);

		if (position < daysInMonth + leadingOffset && position >= leadingOffset) {
			cell.text.setVisibility(View.VISIBLE);
			convertView.setEnabled(true);
			// Calendar types 8 and 11 get the rose text colour; every other type gets light black.
			if (calendarType == 8 || calendarType == 11) {
				cell.text.setTextColor(context.getResources().getColor(
						R.color.calendar_text_rose));
			} else {
				cell.text.setTextColor(context.getResources().getColor(
						R.color.light_black));
			}

		} else {
			cell.text.setVisibility(View.INVISIBLE);
			convertView.setEnabled(false);
		}
		cell.todayLayout.setBackgroundResource(R.drawable.nvren_calendar_transparent_bg);
		// Both branches set a background, so a recycled cell never keeps the selection of the cell
		// it showed before.
		if (selectedPosition == position) {
			cell.todayLayout.setBackgroundResource(R.drawable.nvren_canlendar_bg_selected);
		} else {
			cell.todayLayout.setBackgroundResource(R.drawable.nvren_frame);
		}
		return convertView;
	}

	class CellHolder {
		public TextView text;
		public View todayLayout;
	}

	private void fillMonth(int year, int month) {
		boolean isLeapyear = CalendarUtils.isLeapYear(year);
		daysInMonth = CalendarUtils.getDaysInMonth(isLeapyear, month);
		leadingOffset = CalendarUtils.getFirstDayOfWeek(year, month);
		int day_pre_month = CalendarUtils.getDaysInMonth(isLeapyear, month - 1);

		// compute the days of the month before, visible in the current month
		// view

		int firstDay = day_pre_month - leadingOffset + 1;

		// Example: leadingOffset 3 and a 30-day previous month give firstDay 28, so cells 0 to 2
		// read 28, 29, 30; cells after the month's last day restart at 1.
		for (int i = 0; i < days.length; i++) {
			if (i < leadingOffset) {
				days[i] = firstDay + i;
			} else if (i < daysInMonth + leadingOffset) {
				String day = String.valueOf(i - leadingOffset + 1);
				days[i] = i - leadingOffset + 1;
				// 这段代码主要是为了当前日历界面定位“今天”
				if (this.year.equals(String.valueOf(year))
						&& this.month.equals(String.valueOf(month))
						&& this.day.equals(day) && selectedPosition == -1) {
					// The match compares the strings stored by the constructor with the shown
					// year, month and day.
					selectedPosition = i;
				}
			} else {
				days[i] = (i - daysInMonth - leadingOffset + 1);
			}
		}

		// After this, remark and note hold the shown year and month as strings.
		setRemark(String.valueOf(year));
		setNote(String.valueOf(month));
	}

	/**
	 * 获取指定position的日期
	 */
	public String getDayString(int position) {
		return String.valueOf(days[position]);
	}

	/**
	 * 获取当前月起始的位置编号
	 */
	public int getLeadingOffset() {
		return leadingOffset;
	}

	/**
	 * 获取当前月结束的位置编号
	 */
	public int getLastDayPosition() {
		// Example: offset 3 and a 31-day month put the last day in cell 33.
		return leadingOffset + daysInMonth - 1;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
