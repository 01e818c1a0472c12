/*
 * Centred column shown when loading fails: an image, an error text preset to 加载失败, and a retry
 * button. Callers set the image, text and retry action, and can hide the whole view or only the
 * button.
 */
package com.obdera.medfy.phone.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载失败的提示: 图片、错误文字和重试按钮
 */
public class LoadErrLayout extends LinearLayout {

	private ImageView loadImage;
	private TextView errText;
	private Button retryButton;

	public LoadErrLayout(Context context) {
		this(context, null);
	}

	public LoadErrLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		loadImage = new ImageView(context);
		addView(loadImage);
		errText = new TextView(context);
		errText.setText("加载失败");
		errText.setGravity(Gravity.CENTER);
		addView(errText);
		retryButton = new Button(context);
		retryButton.setText("重试");
		// The retry button does nothing until setRetryListener is called.
		addView(retryButton);
	}

	public void setErrText(String text) {
		errText.setText(text);
	}

	public void setErrText(int resId) {
		errText.setText(resId);
	}

	public void setLoadImage(int resId) {
		loadImage.setImageResource(resId);
	}

	public void setRetryListener(View.OnClickListener listener) {
		retryButton.setOnClickListener(listener);
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the hidden view takes no space.
	 */
	public void setErrVisible(boolean visible) {
		setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * Hides only the button; the image and text stay.
	 */
	public void setRetryVisible(boolean visible) {
		retryButton.setVisibility(visible ? VISIBLE : GONE);
	}
}
