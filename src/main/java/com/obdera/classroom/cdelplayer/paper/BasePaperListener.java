package com.obdera.classroom.cdelplayer.paper;

/**
 * Told when the user taps a part of the handout that has a time point.
 */
public interface BasePaperListener {

	void onPaperSelected(String divId);
}
