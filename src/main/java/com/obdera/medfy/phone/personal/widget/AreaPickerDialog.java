/*
 * Shows an area picker in a dialog by reusing DatePickerDialog's window setup and swapping in the
 * content view of an AreaPickerHolder. Cancel only dismisses; OK dismisses and then hands the
 * holder's selected area to the listener.
 */
package com.obdera.medfy.phone.personal.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obdera.medfy.phone.personal.widget.holder.AreaPickerHolder;

public class AreaPickerDialog extends DatePickerDialog{
	
	AreaPickerHolder pickerHolder;

	public AreaPickerDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate first builds the date picker content and the bottom window layout; the
		// setContentView below then replaces that content.
		super.onCreate(savedInstanceState);
		pickerHolder = new AreaPickerHolder(getContext());
		setContentView(pickerHolder.getView());
		
		pickerHolder.getCancelButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AreaPickerDialog.this.dismiss();
			}
		});
	}
	
	/**
	 * pickerHolder exists only after onCreate, which runs on the first show(), so calling this
	 * earlier throws NullPointerException.
	 */
	public void setOnAreaSelectedListener(final SelectCallback<AreaPickerHolder.SelectedArea> listener) {
		pickerHolder.getOkButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AreaPickerDialog.this.dismiss();
				if (listener != null) {
					listener.onSuccess(pickerHolder.getSelectedArea());
				}
			}
		});
	}

}
