/*
 * ExitDialog shown at the bottom of the window, with getters for its title, message and both
 * buttons from the shared ExitDialogViews.
 */
package com.obdera.medfy.phone.app.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

/**
 * 底部显示的确认对话框
 */
public class ButtomDialog extends ExitDialog {

	public ButtomDialog(Context context) {
		super(context);
		// Set after super has built the content view.
		getWindow().setGravity(Gravity.BOTTOM);
	}

	public TextView getTitleView() {
		return getViews().titleView;
	}

	public TextView getMessageView() {
		return getViews().messageView;
	}

	public Button getCancelButton() {
		return getViews().cancelButton;
	}

	public Button getConfirmButton() {
		return getViews().confirmButton;
	}
}
