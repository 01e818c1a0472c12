package com.obdera.analysis.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 位置存储: the last location fix, kept in the "analysis_location" preferences file. While
 * {@link #disabled} is set, AnalysisAgent stores no records.
 */
public class LocationStore {
	public static boolean disabled = false;

	private static LocationStore instance;
	private SharedPreferences prefs;

	private LocationStore(Context context) {
		prefs = context.getSharedPreferences("analysis_location", Context.MODE_PRIVATE);
	}

	public static synchronized LocationStore getInstance(Context context) {
		if (instance == null) {
			instance = new LocationStore(context.getApplicationContext());
		}
		return instance;
	}

	/** "latitude,longitude", or "" before the first fix. */
	public String getLocation() {
		String latitude = prefs.getString("latitude", "");
		String longitude = prefs.getString("longitude", "");
		if (latitude.length() == 0 || longitude.length() == 0) {
			return "";
		}
		return latitude + "," + longitude;
	}

	public void setLatitude(String latitude) {
		prefs.edit().putString("latitude", latitude).commit();
	}

	public void setLongitude(String longitude) {
		prefs.edit().putString("longitude", longitude).commit();
	}
}
