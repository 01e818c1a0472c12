/*
 * One guide page built in code: an image filling the spare height, a hidden button, and a row of
 * PAGE_COUNT grey dots. Callers set the picture, swap one dot's image to mark the current page,
 * and show the button through setButton.
 */
package com.obdera.medfy.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 引导页的一页: 中间图片、页码圆点，最后一页带按钮
 */
public class GuideView extends LinearLayout {

	/** 引导页总数 */
	private static final int PAGE_COUNT = 4;

	private ImageView middleView;
	private LinearLayout points;
	private Button button;

	public GuideView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		middleView = new ImageView(context);
		// Zero height with weight 1 gives the image whatever height the button and dots leave.
		addView(middleView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		button = new Button(context);
		button.setText("立即体验");
		button.setVisibility(GONE);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		points = new LinearLayout(context);
		points.setGravity(Gravity.CENTER);
		// 8 dp in pixels, e.g. 24 px at density 3. Each dot gets half that as side padding and the
		// full size above and below.
		int size = (int) (8 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < PAGE_COUNT; i++) {
			ImageView point = new ImageView(context);
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(Color.LTGRAY);
			dot.setSize(size, size);
			point.setImageDrawable(dot);
			point.setPadding(size / 2, size, size / 2, size);
			points.addView(point);
		}
		addView(points);
	}

	public void setMiddleView(int resId) {
		middleView.setImageResource(resId);
	}

	/** 第index个圆点显示为选中 */
	public void setPoint(int index, int resId) {
		((ImageView) points.getChildAt(index)).setImageResource(resId);
	}

	/**
	 * The button stays gone until this is called.
	 */
	public void setButton(int backgroundResId) {
		button.setBackgroundResource(backgroundResId);
		button.setVisibility(VISIBLE);
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}
}
