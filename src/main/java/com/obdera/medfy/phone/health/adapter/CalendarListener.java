package com.obdera.medfy.phone.health.adapter;

/**
 * A drag-reorder grid reports the position to hide while dragging and each move of an item.
 */
public interface CalendarListener {

	void onHiddenPositionChanged(int position);

	void onItemMoved(int oldPosition, int newPosition);
}
