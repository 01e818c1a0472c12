/*
 * Draws the integer percentage of progress over max, in black 12sp text, centred over a
 * horizontal-style progress bar.
 */
package com.obdera.medfy.phone.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with its percentage written in the middle.
 */
public class ProgressWithText extends ProgressBar {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProgressWithText(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer math truncates: progress 37 of max 200 gives 3700 / 200 = 18, shown as 18%.
		// Math.max keeps a max of 0 from causing division by zero.
		String text = getProgress() * 100 / Math.max(getMax(), 1) + "%";
		// The ascent is negative, so subtracting half of (descent + ascent) moves the baseline
		// down until the text's vertical middle sits on the view's middle.
		float y = getHeight() / 2 - (paint.descent() + paint.ascent()) / 2;
		canvas.drawText(text, getWidth() / 2, y, paint);
	}
}
