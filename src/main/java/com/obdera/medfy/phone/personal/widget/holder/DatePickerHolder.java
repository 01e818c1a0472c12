/*
 * Builds a year, month and day wheel picker from a layout and keeps a SelectedDate of suffixed
 * wheel strings in step with the wheels. The year wheel spans the current year minus 120 up to the
 * current year and opens at index 100, twenty years back, with month and day on today's values.
 * Change and scroll-finish listeners rebuild adapters, cap the day at the month's length and, in
 * the current year, hide months after this one and days after today. Every calculation maps the
 * year wheel index back as current year minus 120 plus index, so that offset and the adapter
 * ranges must change together.
 */
package com.obdera.medfy.phone.personal.widget.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.obdera.frame.extra.ItemHolder2;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.personal.widget.wheel.ArrayWheelAdapter;
import com.obdera.medfy.phone.personal.widget.wheel.NumericWheelAdapter;
import com.obdera.medfy.phone.personal.widget.wheel.OnWheelChangedListener2;
import com.obdera.medfy.phone.personal.widget.wheel.OnWheelScrollListener;
import com.obdera.medfy.phone.personal.widget.wheel.WheelView;

import java.util.Calendar;

public class DatePickerHolder extends ItemHolder2<Object, Object> {

	protected Context context;

	// 月份滚轮 年份滚轮 日期滚轮
	protected WheelView monthWheel;
	protected WheelView yearWheel;
	protected WheelView dayWheel;
	// 底部tab 取消/确定 按钮
	protected TextView cancelButton;
	protected TextView okButton;

	// 当前选中日期
	SelectedDate selectedDate = new SelectedDate();
	// 月份汉字 分别是 1月,2月,3月,4月,5月,6月,7月,8月,9月,10月,11月,12月
	String months[] = new String[] {
			"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月",
			"12月" };
	private String TAG = "DatePickerHolder";

	public DatePickerHolder(Context context) {
		super(View.inflate(context, R.layout.date_layout, null));
		this.context = context;
		monthWheel = (WheelView) view.findViewById(R.id.month);
		yearWheel = (WheelView) view.findViewById(R.id.year);
		dayWheel = (WheelView) view.findViewById(R.id.day);
		cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
		okButton = (TextView) view.findViewById(R.id.tv_ok);
		// 阴影
		monthWheel.setDrawShadows(false);
		yearWheel.setDrawShadows(false);
		dayWheel.setDrawShadows(false);
		// 月份/日滚轮滚动控制 true表示循环
		monthWheel.setCyclic(true);
		dayWheel.setCyclic(true);
		// initWheels is called from inside this constructor, so a subclass override runs before
		// the subclass's field initializers and constructor body.
		setupLayoutListener();
		// 给三个wheel设置adapter
		initWheels(context);
	}

	/** 获取当前所选的日期*/
	public SelectedDate getSelectedDate() {
		// Returns the live object that every listener keeps rewriting, not a snapshot.
		return selectedDate;
	}

	/**
	 * The year is the current year minus 120 plus the year wheel index, as the year wheel lists.
	 * The month is the month wheel index, 0-based like Calendar.MONTH.
	 */
	private int getMaxDayOfMonth() {
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 first: with today on the 31st, setting the month to February would
		// roll the lenient calendar into March and report 31 days.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 120
				+ yearWheel.getCurrentItem());
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	protected void initWheels(Context context) {
		Calendar calendar = Calendar.getInstance();
		// 月
		int curMonth = calendar.get(Calendar.MONTH);
		MonthWheelAdapter monthAdapter = new MonthWheelAdapter(context,
				months, curMonth);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(curMonth);
		monthWheel.addChangingListener(monthListener);
		monthWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingFinished(WheelView wheel, int index) {
				if (selectedDate.getYear() == Calendar.getInstance().get(
						Calendar.YEAR)) {
					// The current year keeps the month and day limits of the change listener.
					monthListener.onChanged(wheel, index, index);
					return;
				}
				updateMonthWheel(index);
				// 滚动月份更新日期
				int maxDay = getMaxDayOfMonth();
				// Keeps the day, capped at the new month's length: day index 30 (the 31st) in a
				// 30-day month gives min(30, 31) - 1 = 29, the 30th.
				updateDayWheel(Math.min(maxDay, dayWheel.getCurrentItem() + 1)
						- 1);
			}
		});
		selectedDate.month = months[curMonth];// 默认月份

		// 年
		int curYear = calendar.get(Calendar.YEAR);
		// The range is current year minus 120 to current year with row 100 highlighted, matching
		// setCurrentItem(100) below.
		SuffixedNumericAdapter yearAdapter = new SuffixedNumericAdapter(
				context, curYear - 120, curYear, 100) {
			@Override
			public CharSequence getSuffix() {
				return "年";
			}
		};
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(100);
		yearWheel.addChangingListener(yearListener);
		yearWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingFinished(WheelView wheel, int index) {
				updateYearWheel(index);
				// 年份滚动后更新日期
				int maxDay = getMaxDayOfMonth();
				if (selectedDate.getYear() == Calendar.getInstance().get(
						Calendar.YEAR)
						&& selectedDate.getMonth() == Calendar.getInstance()
								.get(Calendar.MONTH) + 1) {
					// Days end at today in the current year and month.
					int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					// With today on the 10th and the wheel on the 25th, min(10, 25) - 1 = 9
					// selects the 10th in a wheel of days 1 to 10.
					resetDayWheel(Math.min(day, dayWheel.getCurrentItem() + 1)
							- 1, day);
				} else {
					updateDayWheel(Math.min(maxDay, dayWheel.getCurrentItem() + 1)
							- 1);
				}
			}
		});
		// Row 100 reads as the current year minus 20 with the 年 suffix, which getYear later
		// strips.
		selectedDate.year = yearAdapter.getItem(100).toString();// 默认年份

		// 日期
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 120
				+ yearWheel.getCurrentItem());
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Still today's day, since only year and month were changed on this calendar; it also
		// picks the initial day row.
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);// 今日
		SuffixedNumericAdapter dayAdapter = new SuffixedNumericAdapter(context,
				1, maxDay, curDay - 1) {
			@Override
			public CharSequence getSuffix() {
				return "日";
			}
		};
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(curDay - 1);
		dayWheel.addChangingListener(dayListener);
		dayWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingFinished(WheelView wheel, int index) {
				// The change listener keeps days up to today in the current year and month.
				dayListener.onChanged(wheel, index, index);
			}
		});

		selectedDate.day = dayAdapter.getItem(curDay - 1).toString();// 默认日期
		selectedDate.toString();
	}

	// 滚动日滚轮刷新日滚轮
	void updateDayWheel(int index) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 120
				+ yearWheel.getCurrentItem());
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());

		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		SuffixedNumericAdapter dayAdapter = new SuffixedNumericAdapter(context,
				1, maxDay, index) {
			@Override
			public CharSequence getSuffix() {
				return "日";
			}
		};
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(index, true);
		selectedDate.day = dayAdapter.getItem(index).toString();
		selectedDate.toString();
	}

	// 滚动月滚轮刷新日滚轮
	void resetDayWheel(int index, int maxDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 120
				+ yearWheel.getCurrentItem());
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());

		SuffixedNumericAdapter dayAdapter = new SuffixedNumericAdapter(context,
				1, maxDay, index) {
			@Override
			public CharSequence getSuffix() {
				return "日";
			}
		};
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(index, true);
		selectedDate.day = dayAdapter.getItem(index).toString();
		selectedDate.toString();
	}

	// 刷新月滚轮 1-12月全部显示
	void updateMonthWheel(int index) {
		MonthWheelAdapter monthAdapter = new MonthWheelAdapter(context,
				months, index);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(index, true);
		selectedDate.month = months[index];
	}

	// 根据选中年刷新月滚轮 刷新成动态月份滚轮
	void updateMonthWheelByCount(int index, int count) {
		String visibleMonths[] = new String[count];
		for (int i = 0; i < count; i++) {
			visibleMonths[i] = months[i];
		}
		MonthWheelAdapter monthAdapter = new MonthWheelAdapter(context,
				visibleMonths, index);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(index, true);
		selectedDate.month = visibleMonths[index];
	}

	// 刷新年滚轮
	void updateYearWheel(int index) {
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		SuffixedNumericAdapter yearAdapter = new SuffixedNumericAdapter(
				context, curYear - 120, curYear, index) {
			@Override
			public CharSequence getSuffix() {
				return "年";
			}
		};
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(index, true);
		selectedDate.year = yearAdapter.getItem(index).toString();
	}

	// 滚轮选中日期
	public static class SelectedDate {
		// 当前选中日期
		public String year = "";
		public String month = "";
		public String day = "";

		/**
		 * Each field holds wheel text ending in one suffix character (年, 月 or 日); the getters drop
		 * it before parsing, so they throw while a field is still the initial empty string.
		 */
		public int getYear() {
			return Integer.valueOf(year.substring(0, year.length() - 1));
		}

		public int getMonth() {
			return Integer.valueOf(month.substring(0, month.length() - 1));
		}

		@Override
		public String toString() {
			// Month and day are zero-padded, so month 3月 and day 7日 come out as 03 and 07.
			return year.substring(0, year.length() - 1) + "-"
					+ padTwoDigits(month.substring(0, month.length() - 1))
					+ "-"
					+ padTwoDigits(day.substring(0, day.length() - 1));
		}

		private String padTwoDigits(String date) {
			// Prefixing two zeros and keeping the last two characters turns 3 into 03 and leaves
			// 12 as 12.
			date = "00" + date;
			return date.substring(date.length() - 2);
		}
	}

	// 月份滚轮的Adapter
	private class MonthWheelAdapter extends ArrayWheelAdapter<String> {
		/**
		 * Index of the row being created, recorded in createItemView so styleItemView can draw the
		 * row matching the base-class selectedIndex black instead of grey.
		 */
		int position;

		public MonthWheelAdapter(Context context, String[] items, int selected) {
			super(context, items);
			// 选中项下标保存在父类字段中
			selectedIndex = selected;
			setTextColor(0xFFACACAC);
			setGravity(Gravity.CENTER);
		}

		@Override
		protected void styleItemView(TextView view) {
			super.styleItemView(view);
			if (position == selectedIndex) {
				view.setTextColor(0xFF000000);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View createItemView(int index, View view, ViewGroup parent) {
			this.position = index;
			return super.createItemView(index, view, parent);
		}
	}

	// 年份/日滚轮的Adapter
	private class SuffixedNumericAdapter extends NumericWheelAdapter {
		/**
		 * currentIndex plays the same role as MonthWheelAdapter.position, and selectedIndex marks
		 * the highlighted row; styleItemView compares the two.
		 */
		int currentIndex;
		int selectedIndex;

		public SuffixedNumericAdapter(Context context, int minValue,
				int maxValue, int index) {
			super(context, minValue, maxValue);
			selectedIndex = index;
			setTextColor(0xFFACACAC);
			setGravity(Gravity.CENTER);
		}

		@Override
		public CharSequence getItem(int index) {
			// Appends the suffix, so the strings stored in SelectedDate end in 年 or 日, the
			// character SelectedDate strips.
			CharSequence text = super.getItem(index);
			CharSequence suffixContent = getSuffix();
			return "" + text + suffixContent;
		}

		/**
		 * Overridden by the anonymous year and day subclasses; plain instances add no suffix.
		 */
		public CharSequence getSuffix() {
			return "";
		}

		@Override
		protected void styleItemView(TextView view) {
			super.styleItemView(view);
			if (currentIndex == selectedIndex) {
				view.setTextColor(0xFF000000);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View createItemView(int index, View view, ViewGroup parent) {
			currentIndex = index;
			return super.createItemView(index, view, parent);
		}
	}

	/*************************************** listener ***********************************************/

	/**
	 * 日期滚轮的调整回调监听类 3个监听事件/事项选择的时候是否会引起滚轮变动的逻辑
	 */
	OnWheelChangedListener2 monthListener = new OnWheelChangedListener2() {
		// In the current year, months after this one are removed and the selection is capped at
		// this month; choosing this month moves the day to today, otherwise the day is capped at
		// the month's length. Other years get the full month list.
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (selectedDate.getYear() == Calendar.getInstance().get(
					Calendar.YEAR)) {
				try {
					int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
					int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					// With the current month being month 5, a scroll to index 8 is capped at
					// min(8, 4) = 4 and the wheel holds five months.
					updateMonthWheelByCount(Math.min(newValue, month - 1), month);
					if (selectedDate.getMonth() == month) {
						resetDayWheel(day - 1, day);
					} else {
						// 滚动月份更新日期
						int maxDay = getMaxDayOfMonth();
						updateDayWheel(Math.min(maxDay,
								dayWheel.getCurrentItem() + 1) - 1);
					}
				} catch (Exception e) {
					Logger2.error(TAG, e.toString());
				}
			} else {
				updateMonthWheel(monthWheel.getCurrentItem());
				// 滚动月份更新日期
				int maxDay = getMaxDayOfMonth();
				updateDayWheel(Math.min(maxDay, dayWheel.getCurrentItem() + 1)
						- 1);
			}
		}
	};
	OnWheelChangedListener2 dayListener = new OnWheelChangedListener2() {
		// In the current year and month the day is capped at today, e.g. today the 10th and
		// newValue 20 give min(20, 9) = 9; otherwise the wheel is just rebuilt at its current
		// item.
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			int year = selectedDate.getYear();
			int month = selectedDate.getMonth();
			if (year == Calendar.getInstance().get(Calendar.YEAR)
					&& month == Calendar.getInstance().get(Calendar.MONTH) + 1) {
				resetDayWheel(Math.min(newValue, Calendar.getInstance().get(
						Calendar.DAY_OF_MONTH) - 1),
						Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			} else {
				updateDayWheel(dayWheel.getCurrentItem());
			}
		}
	};

	OnWheelChangedListener2 yearListener = new OnWheelChangedListener2() {
		// The day is first capped for the month the month wheel still shows; in the current year
		// the month is then forced to this month and the day to today, otherwise the full month
		// list returns with the selected month kept.
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateYearWheel(yearWheel.getCurrentItem());
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 120
					+ yearWheel.getCurrentItem());
			calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
			int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			updateDayWheel(Math.min(maxDay, dayWheel.getCurrentItem() + 1) - 1);
			try {
				if (selectedDate.getYear() == Calendar.getInstance().get(
						Calendar.YEAR)) {
					int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
					int day = Calendar.getInstance()
							.get(Calendar.DAY_OF_MONTH);
					updateMonthWheelByCount(month - 1, month);
					if (selectedDate.getMonth() == Calendar.getInstance().get(
							Calendar.MONTH) + 1) {
						resetDayWheel(day - 1, day);
					}
				} else {
					updateMonthWheel(selectedDate.getMonth() - 1);
				}
			} catch (Exception e1) {
			}
		}
	};

	// 三个滚轮的高度设为屏幕高度的三分之一
	private void setupLayoutListener() {
		// Runs only on the first global layout and then removes itself in the callback, so later
		// layout passes leave the heights alone; the deprecated remove call is why the warning is
		// suppressed.
		yearWheel.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					@SuppressWarnings("deprecation")
					public void onGlobalLayout() {
						ViewGroup.LayoutParams yearLayoutParams = yearWheel
								.getLayoutParams();
						ViewGroup.LayoutParams monthLayoutParams = monthWheel
								.getLayoutParams();
						ViewGroup.LayoutParams dayLayoutParams = dayWheel
								.getLayoutParams();
						int height = ViewUtils.screenHeight / 3;
						dayLayoutParams.height = height;
						monthLayoutParams.height = height;
						yearLayoutParams.height = height;
						yearWheel
								.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	public TextView getCancelButton() {
		return cancelButton;
	}

	public TextView getOkButton() {
		return okButton;
	}
}
