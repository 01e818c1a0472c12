/*
 * ImageView that, when enabled, draws a red dot at its top-right corner after the image, with an
 * optional white number centred in it.
 */
package com.obdera.medfy.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 右上角带红点(可带数字)的图标
 */
public class RedPointImageView extends ImageView {

	private boolean pointVisible;
	private String pointNum = "";
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RedPointImageView(Context context) {
		this(context, null);
	}

	public RedPointImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pointPaint.setColor(Color.RED);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setPointVisible(boolean visible) {
		pointVisible = visible;
		invalidate();
	}

	public void setPointNum(String num) {
		// Null becomes empty, which draws the smaller plain dot.
		pointNum = num == null ? "" : num;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!pointVisible) {
			return;
		}
		// The dot is sized from the view width: at 60 px a plain dot has radius 6, and a numbered
		// dot has radius 10 centred at (50,10).
		float radius = pointNum.length() == 0 ? getWidth() / 10f : getWidth() / 6f;
		float cx = getWidth() - radius;
		canvas.drawCircle(cx, radius, radius, pointPaint);
		if (pointNum.length() > 0) {
			textPaint.setTextSize(radius);
			// Text size equals the radius. The baseline sits a third of the radius below the
			// centre to roughly centre the digits.
			canvas.drawText(pointNum, cx, radius + radius / 3, textPaint);
		}
	}
}
