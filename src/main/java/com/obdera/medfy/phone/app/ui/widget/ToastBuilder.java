/*
 * Chained builder for a Toast with a custom view: an icon above a line of text, centred on screen,
 * short unless setDuration changes it.
 */
package com.obdera.medfy.phone.app.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带图标的Toast
 */
public class ToastBuilder {

	private Context context;
	private ImageView iconView;
	private TextView textView;
	private int duration = Toast.LENGTH_SHORT;

	/**
	 * The icon and text views are created once here and reused by show.
	 */
	public ToastBuilder(Context context) {
		this.context = context;
		iconView = new ImageView(context);
		textView = new TextView(context);
	}

	/**
	 * Without setIcon, the image view stays empty.
	 */
	public ToastBuilder setIcon(int resId) {
		iconView.setImageResource(resId);
		return this;
	}

	public ToastBuilder setText(String text) {
		textView.setText(text);
		return this;
	}

	public ToastBuilder setText(int resId) {
		textView.setText(resId);
		return this;
	}

	public ToastBuilder setDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public void show() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(iconView);
		layout.addView(textView);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
