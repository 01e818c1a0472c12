package com.obdera.classroom.cdelplayer;

import android.content.SharedPreferences;

import com.obdera.frame.extra.AppPreferences;

/**
 * The handout look (font size in percent, background colour) that the player sets and the play
 * settings show, and the video-domain switch, kept in the app's preferences.
 */
public class PlayerPreferences {

	private static final String FONT_SIZE = "paper_font_size";
	private static final String BACKGROUND = "paper_background_color";
	private static final String VIDEO_DOMAIN = "player_video_domain";

	private static SharedPreferences prefs() {
		return AppPreferences.prefs;
	}

	public static void saveFontSize(int size) {
		prefs().edit().putInt(FONT_SIZE, size).commit();
	}

	/** One of 40, 70, 100 (the default), 130 and 160. */
	public static int getJiangyiTextSize() {
		return prefs().getInt(FONT_SIZE, 100);
	}

	public static void saveBackgroundColor(String color) {
		prefs().edit().putString(BACKGROUND, color).commit();
	}

	/** A colour such as "#ecedee" (the default, white). */
	public static String getBackgroundColor() {
		return prefs().getString(BACKGROUND, "#ecedee");
	}

	public static String getJiangyiBackgroundColor() {
		return getBackgroundColor();
	}

	public static boolean isVideoDomain() {
		return prefs().getBoolean(VIDEO_DOMAIN, false);
	}

	public static void setVideoDomain(boolean on) {
		prefs().edit().putBoolean(VIDEO_DOMAIN, on).commit();
	}
}
