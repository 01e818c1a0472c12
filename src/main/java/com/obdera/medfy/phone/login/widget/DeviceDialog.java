/*
 * Shows an AlertWidget as a dialog, building it in onCreate and sizing the window to three
 * quarters of the display width; for example, a 1080 px display gives 1080 * 3 / 4 = 810 px.
 */
package com.obdera.medfy.phone.login.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

import com.obdera.frame.widget.BaseDialog;

public class DeviceDialog extends BaseDialog {

	AlertWidget alertWidget;

	public DeviceDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alertWidget = new AlertWidget(getContext());
		setContentView(alertWidget);
		int width = this.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 3 / 4;
		initWindow(width,Gravity.CENTER);
	}
}
