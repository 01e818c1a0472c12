/*
 * Chained builder for a Toast with a custom view: a title line, hidden until setTitle, above a
 * message line. show stacks both lines in a new vertical layout and shows it centred, shifted by
 * offsetY.
 */
package com.obdera.medfy.phone.app.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 无图标的Toast: 标题和内容两行文字
 */
public class NoImageToastBuilder {

	private Context context;
	private TextView titleView;
	private TextView messageView;
	/**
	 * LENGTH_SHORT until setDuration changes it.
	 */
	private int duration = Toast.LENGTH_SHORT;
	private int offsetY;

	public NoImageToastBuilder(Context context) {
		this.context = context;
		titleView = new TextView(context);
		titleView.setVisibility(TextView.GONE);
		messageView = new TextView(context);
	}

	public NoImageToastBuilder setTitle(int resId) {
		titleView.setText(resId);
		titleView.setVisibility(TextView.VISIBLE);
		return this;
	}

	public NoImageToastBuilder setMessage(int resId) {
		messageView.setText(resId);
		return this;
	}

	public NoImageToastBuilder setDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public NoImageToastBuilder setOffsetY(int offsetY) {
		this.offsetY = offsetY;
		return this;
	}

	public void show() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(titleView);
		layout.addView(messageView);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(duration);
		// A positive offsetY moves the toast down from the centre in pixels, e.g. 100 places it
		// 100 px below.
		toast.setGravity(Gravity.CENTER, 0, offsetY);
		toast.show();
	}
}
