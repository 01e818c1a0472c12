/*
 * Untitled dialog whose content is an ExitDialogViews built in code: a title, a message, and a row
 * of cancel and confirm buttons. Cancel dismisses by default. Confirm does nothing until
 * setConfirmListener is called, and subclasses reach the views through getViews.
 */
package com.obdera.medfy.phone.app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框: 标题、内容，第三行是取消和确定按钮
 */
public class ExitDialog extends Dialog {

	private ExitDialogViews views;

	public ExitDialog(Context context) {
		super(context);
		// Must come before setContentView; Android rejects window feature requests once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		views = new ExitDialogViews(context);
		setContentView(views);
		// 取消默认关闭对话框
		views.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public ExitDialogViews getViews() {
		return views;
	}

	public void setConfirmListener(View.OnClickListener listener) {
		// Replaces any earlier listener; the dialog stays open unless the listener dismisses it.
		views.confirmButton.setOnClickListener(listener);
	}

	public static class ExitDialogViews extends LinearLayout {
		public TextView titleView;
		public TextView messageView;
		public Button cancelButton;
		public Button confirmButton;

		public ExitDialogViews(Context context) {
			super(context);
			setOrientation(VERTICAL);
			// 16 dp in pixels, e.g. 32 px at density 2.
			int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
			setPadding(padding, padding, padding, padding);
			titleView = new TextView(context);
			titleView.setTextSize(18);
			titleView.setGravity(Gravity.CENTER);
			addView(titleView);
			messageView = new TextView(context);
			messageView.setGravity(Gravity.CENTER);
			messageView.setPadding(0, padding, 0, padding);
			addView(messageView);
			LinearLayout buttons = new LinearLayout(context);
			cancelButton = new Button(context);
			cancelButton.setText("取消");
			// Weight 1 with zero width gives each button half the row.
			buttons.addView(cancelButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			confirmButton = new Button(context);
			confirmButton.setText("确定");
			buttons.addView(confirmButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			addView(buttons);
		}
	}
}
