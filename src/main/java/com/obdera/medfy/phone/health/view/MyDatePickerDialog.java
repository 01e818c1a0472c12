package com.obdera.medfy.phone.health.view;

import android.app.DatePickerDialog;
import android.content.Context;

import com.obdera.medfy.phone.health.handler.SelectionListener;

/**
 * The calendar's month picker: a DatePickerDialog that also reports the chosen date,
 * as yyyy-M-d, to a SelectionListener.
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, final OnDateSetListener listener, int year, int month, int day,
			final SelectionListener selectionListener) {
		super(context, null, year, month, day);
		setOnDateSetListener(new OnDateSetListener() {
			@Override
			public void onDateSet(android.widget.DatePicker view, int y, int m, int d) {
				listener.onDateSet(view, y, m, d);
				selectionListener.onSelected(y + "-" + (m + 1) + "-" + d);
			}
		});
	}

	public void showDate(MyDatePickerDialog dialog) {
		dialog.show();
	}
}
