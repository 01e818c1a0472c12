/*
 * Centred column of a progress spinner above a text preset to 正在加载..., shown and hidden as a
 * whole.
 */
package com.obdera.medfy.phone.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的提示: 进度圈和文字
 */
public class LoadingLayout extends LinearLayout {

	private TextView loadText;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		loadText = new TextView(context);
		loadText.setText("正在加载...");
		addView(loadText);
	}

	/**
	 * Only the label changes; the spinner is untouched.
	 */
	public void setLoadText(String text) {
		loadText.setText(text);
	}

	public void setLoadText(int resId) {
		loadText.setText(resId);
	}

	/**
	 * show and hide switch between VISIBLE and GONE, so a hidden layout takes no space.
	 */
	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
