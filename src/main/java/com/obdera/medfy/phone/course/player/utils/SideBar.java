package com.obdera.medfy.phone.course.player.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * A strip beside the seek bar marking time points of the handout, each given as a fraction of
 * the video (0 to 1); null clears it.
 */
public class SideBar extends View {

	private List<Float> pointTimes;
	private final Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.YELLOW);
	}

	public void setPointTimes(List<Float> pointTimes) {
		this.pointTimes = pointTimes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pointTimes == null) {
			return;
		}
		for (Float point : pointTimes) {
			float x = point * getWidth();
			canvas.drawRect(x - 2, 0, x + 2, getHeight(), paint);
		}
	}
}
