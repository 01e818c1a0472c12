package com.obdera.baseplayer.listener;

/**
 * What a player reports to the screen that shows it.
 */
public interface PlayerListener {

	/** Playback has started after a prepare. */
	void onPlayStart();

	/** Called once a second while playing; the return value is not used by the player. */
	boolean onProgressUpdate();

	/** The user asked to play (for example after a trial pause was lifted). */
	void onPlayRequest();

	void onPrepared();

	/**
	 * @param code negative codes are the player's own (-1 no url, -4 bad file, -5 no storage,
	 *             -6 no file); 4097 no network, 4099/4100 connection errors
	 */
	boolean onError(int code);

	void onCompletion();

	/** @param state 0 while buffering, 1 when the buffer is filled */
	void onLoadingChanged(int state);

	/** The player can't keep up at the current speed. */
	void onSpeedDown();
}
