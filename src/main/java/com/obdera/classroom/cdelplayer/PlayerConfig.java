package com.obdera.classroom.cdelplayer;

import com.obdera.frame.extra.AppPreferences;

/**
 * Settings of the maker's player, kept in the app's preferences.
 */
public class PlayerConfig {

	private static final String HIDDEN = "player_hidden";

	/** Downloaded files play through the local decrypting proxy, so they stay encoded on disk. */
	public static boolean isProxyMode() {
		return true;
	}

	/** false turns the player's hidden settings on. */
	public static void setHidden(boolean hidden) {
		AppPreferences.prefs.edit().putBoolean(HIDDEN, hidden).commit();
	}
}
