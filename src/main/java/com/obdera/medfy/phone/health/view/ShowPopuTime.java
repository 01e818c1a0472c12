package com.obdera.medfy.phone.health.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.Calendar;

/**
 * Opens a SelectBirthday date popup at the bottom of parent, starting on date (yyyy-M-d, today
 * when it can't be read), with the frame image shown behind it while it is open.
 */
public class ShowPopuTime {

	public void showDate(Activity activity, SelectBirthday.OnSelectDate onSelectDate, String date, int type,
			View parent, final ImageView frame, String title) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH) + 1,
				day = calendar.get(Calendar.DAY_OF_MONTH);
		String[] parts = date == null ? new String[0] : date.split("-");
		if (parts.length == 3) {
			try {
				year = Integer.parseInt(parts[0]);
				month = Integer.parseInt(parts[1]);
				day = Integer.parseInt(parts[2]);
			} catch (NumberFormatException e) {
				// keeps today
			}
		}
		SelectBirthday popup = new SelectBirthday(activity, onSelectDate, year, month, day);
		frame.setVisibility(View.VISIBLE);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				frame.setVisibility(View.GONE);
			}
		});
		popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
