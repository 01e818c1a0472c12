/*
 * ExitDialog variant that writes its title and message into its own views and exposes both
 * buttons.
 */
package com.obdera.medfy.phone.app.ui.widget;

import android.content.Context;
import android.widget.Button;

/**
 * 播放相关的提示对话框
 */
public class PlayerDialog extends ExitDialog {

	public PlayerDialog(Context context) {
		super(context);
	}

	/**
	 * The window has no title bar, so the title goes into the content's title view.
	 */
	@Override
	public void setTitle(CharSequence title) {
		getViews().titleView.setText(title);
	}

	public void setMessage(CharSequence message) {
		getViews().messageView.setText(message);
	}

	public Button getCancelButton() {
		return getViews().cancelButton;
	}

	public Button getConfirmButton() {
		return getViews().confirmButton;
	}
}
