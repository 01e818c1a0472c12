package com.obdera.medfy.phone.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.obdera.medfy.phone.health.adapter.CalendarListener;

/**
 * A grid whose items are reordered by dragging: a long press picks up the item under the finger,
 * moving over another cell moves it there, and lifting the finger drops it. The adapter, when it
 * is a CalendarListener, is told onHiddenPositionChanged(position) for the cell to hide while it is dragged
 * (-1 once dropped) and onItemMoved(from, to) for each step to a neighbouring cell.
 */
public class DragGridView extends MyGridView {

	private int dragPosition = INVALID_POSITION;
	private int downX, downY;

	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			int position = pointToPosition(downX, downY);
			if (position != INVALID_POSITION && getListener() != null) {
				dragPosition = position;
				getListener().onHiddenPositionChanged(position);
			}
		}
	};

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private CalendarListener getListener() {
		return getAdapter() instanceof CalendarListener ? (CalendarListener) getAdapter() : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX(), y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragPosition == INVALID_POSITION) {
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
					removeCallbacks(startDrag);
				}
				break;
			}
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION && position != dragPosition) {
				// One step at a time: the adapter exchanges the stored order of the two cells it is told.
				for (int step = position > dragPosition ? 1 : -1; dragPosition != position; dragPosition += step) {
					getListener().onItemMoved(dragPosition, dragPosition + step);
				}
				getListener().onHiddenPositionChanged(position);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(startDrag);
			if (dragPosition != INVALID_POSITION) {
				dragPosition = INVALID_POSITION;
				getListener().onHiddenPositionChanged(INVALID_POSITION);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
