/*
 * A dialog whose content, built in code, is a spinner above a white message line on a rounded,
 * translucent black panel; setMessage changes that line.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转动的进度条和一行提示文字
 */
public class LoadingDialog extends BaseDialog {
	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 20dp in pixels: at density 2 this is 40px, and the corner radius is half of it, 20px.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#cc000000"));
		background.setCornerRadius(padding / 2);
		layout.setBackground(background);

		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setGravity(Gravity.CENTER);
		layout.addView(messageView);
		setContentView(layout);
		// Outside taps do not dismiss it; the back key still cancels unless setCancelable(false)
		// is called.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置提示文字
	 */
	public void setMessage(String msg) {
		messageView.setText(msg);
	}
}
