/*
 * Callback that hands an integer position to its implementer.
 */
package com.obdera.medfy.phone.course.player.listener;

public interface PositionListener {
	public void onPosition(int position);
}
