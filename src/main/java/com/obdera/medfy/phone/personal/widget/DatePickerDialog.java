/*
 * Bottom-anchored, screen-wide dialog that hosts a DatePickerHolder's view. onCreate builds the
 * holder, wires Cancel to dismiss and sizes the window; setOnConfirmListener then wires OK to
 * dismiss and pass the holder's selected date to a SelectCallback.
 */
package com.obdera.medfy.phone.personal.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.obdera.frame.impl.Callback;
import com.obdera.medfy.phone.personal.widget.holder.DatePickerHolder;

public class DatePickerDialog extends com.obdera.frame.widget.BaseDialog {
	
	DatePickerHolder holder;

	public DatePickerDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		holder = new DatePickerHolder(getContext());
		setContentView(holder.getView());
		
		holder.getCancelButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerDialog.this.dismiss();
			}
		});
		
		// Full display width in pixels, handed with bottom gravity to the base class initWindow.
		final int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int gravity = Gravity.BOTTOM;
		initWindow(screenWidth, gravity);
	}
	
	/**
	 * holder is created in onCreate, which runs on the first show(), so calling this earlier
	 * throws NullPointerException.
	 */
	public void setOnConfirmListener(final SelectCallback<DatePickerHolder.SelectedDate> listener) {
		holder.getOkButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerDialog.this.dismiss();
				if (listener != null) {
					listener.onSuccess(holder.getSelectedDate());
				}
			}
		});
	}
	
	/**
	 * No-op Callback so callers override only what they need; the dialogs here only ever call
	 * onSuccess.
	 */
	public static class SelectCallback<T> implements Callback<T> {

		@Override
		public void onError(String errMsg) {
		}

		@Override
		public void onSuccess(T obj) {
		}

		@Override
		public void onStart() {
		}
	}

}
