/*
 * Wraps an inflated DatePicker layout in a full-width PopupWindow. The picker starts on the given
 * year, month and day. The OK button dismisses the popup and passes the picked date to the
 * callback as a formatted string. The cancel button only dismisses it.
 */
package com.obdera.medfy.phone.health.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.obdera.medfy.phone.R;

/**
 * Bottom popup with a date picker; 确定 reports the date, as yyyy年MM月dd日, to an OnSelectDate.
 */
public class SelectBirthday extends PopupWindow {

	public interface OnSelectDate {
		void onSelectDay(String date);
	}

	public SelectBirthday(Activity activity, final OnSelectDate onSelectDate, int year, int month, int day) {
		super(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.nvren_select_birthday, null);
		final DatePicker picker = (DatePicker) view.findViewById(R.id.birthday_picker);
		// month is taken as 1-based while DatePicker counts from 0, so 1 is subtracted here and 1
		// is added back when formatting.
		picker.updateDate(year, month - 1, day);
		view.findViewById(R.id.birthday_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the callback runs, so any dismiss listener has
				// already fired when onSelectDay is called.
				dismiss();
				// Month and day are zero-padded to two digits: picker month index 2 becomes 03,
				// and day 5 becomes 05.
				onSelectDate.onSelectDay(String.format("%d年%02d月%02d日", picker.getYear(), picker.getMonth() + 1,
						picker.getDayOfMonth()));
			}
		});
		view.findViewById(R.id.birthday_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup takes input focus, so the back key and outside touches dismiss it.
		setFocusable(true);
	}
}
