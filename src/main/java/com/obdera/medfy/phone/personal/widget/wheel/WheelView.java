/*
 * Draws a vertical picker that shows five adapter rows, with the current item centered between two
 * lines and the edges faded to white. Dragging adds up a pixel offset in scrollOffset. Each time
 * the offset passes half a row, the current item steps through setCurrentItem, which notifies the
 * change listeners. Releasing the finger snaps the offset back to zero and notifies the scroll
 * listeners. In cyclic mode indexes wrap by modulo, both when drawing and when selecting;
 * otherwise the wheel stops at the ends.
 */
package com.obdera.medfy.phone.personal.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：拖动切换当前项，当前项显示在中间
 */
public class WheelView extends View {

	/**
	 * Rows shown at once; it divides the view height into the row height and sets the measured
	 * height.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private ListWheelAdapter<?> adapter;
	private int currentItem;
	private boolean cyclic;
	private boolean drawShadows = true;
	/**
	 * Pixel shift applied to all rows while dragging, kept within plus or minus half a row after
	 * each move and reset to zero on release.
	 */
	private float scrollOffset;
	/**
	 * Y of the previous touch event, so each move adds only the distance since that event.
	 */
	private float lastY;
	private final List<OnWheelChangedListener2> changingListeners = new ArrayList<OnWheelChangedListener2>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint linePaint = new Paint();
	private final Paint shadowPaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xFFCCCCCC);
		// A stroke width of one density unit makes the selection lines one dp thick.
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(ListWheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** 越界的下标在循环时取模，否则忽略；当前项改变时通知changing监听 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Maps any out-of-range index into range, negatives included: with 10 items, -1
			// becomes ((-1 % 10) + 10) % 10 = 9, and 12 becomes 2.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Iterates over a copy, so a listener may add listeners during the callback without
			// breaking the loop.
			for (OnWheelChangedListener2 listener : new ArrayList<OnWheelChangedListener2>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener2 listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		int height = getHeight();
		// Before layout the height is 0, so a fixed 40 dp is used; after layout, a 500 px tall
		// view gets 100 px rows.
		return height > 0 ? height / VISIBLE_ITEMS : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five 40 dp rows; resolveSize lets an exact or smaller parent size take
		// precedence.
		int height = VISIBLE_ITEMS * (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		int width = getWidth();
		// Top of the centered row: 200 for a 500 px view with 100 px rows.
		float centerTop = (getHeight() - itemHeight) / 2f;
		// Three rows on each side, one more than the two that are visible, so a row sliding in
		// from the edge during a drag is also drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				// Without cyclic mode, and whenever there are no items, indexes outside the list
				// are skipped, so the adapter is never asked for them.
				continue;
			}
			// A fresh row view is built, measured and laid out at full width and row height for
			// every row on every draw.
			View item = adapter.createItemView(index, null, null);
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, itemHeight);
			canvas.save();
			// Row i sits i rows above or below the center, plus the drag offset; for example, i =
			// -1 with offset 30 draws at 200 - 100 + 30 = 130.
			canvas.translate(0, centerTop + i * itemHeight + scrollOffset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
		if (drawShadows) {
			// The shaders depend on the current height, so they are rebuilt on each draw; each
			// gradient runs from opaque white at the edge to transparent at a selection line.
			shadowPaint.setShader(new LinearGradient(0, 0, 0, centerTop, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, width, centerTop, shadowPaint);
			float bottom = centerTop + itemHeight;
			shadowPaint.setShader(new LinearGradient(0, bottom, 0, getHeight(), 0x00FFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(0, bottom, width, getHeight(), shadowPaint);
		}
	}

	/** 拖动超过半项时切换当前项，松手后回到中间并通知scrolling监听 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel declines the gesture, so the event passes on.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps parent views from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down makes the offset positive and selects earlier items; with 100 px rows
			// an offset of 130 becomes 30 and the index drops by one. A non-cyclic wheel stops at
			// index 0.
			while (scrollOffset > itemHeight / 2f && (cyclic || currentItem > 0)) {
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			// The same case for dragging up, stopping at the last item unless the wheel is cyclic.
			while (scrollOffset < -itemHeight / 2f && (cyclic || currentItem < getItemsCount() - 1)) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At a non-cyclic end no step can use up the offset, so it is clamped to half a row.
			scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// No animation: the rows jump back to center, and the listeners get the item selected
			// during the drag.
			scrollOffset = 0;
			invalidate();
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this, currentItem);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
