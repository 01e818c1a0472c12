package com.obdera.medfy.phone.course.player.utils;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held and tells the player which landscape side is up.
 */
public class OrientationListener extends OrientationEventListener {

	public interface Callback {
		void onReverseLandscape();

		void onLandscape();
	}

	private Callback callback;

	private OrientationListener(Context context) {
		super(context);
	}

	public static OrientationListener create(Context context) {
		return new OrientationListener(context);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void start() {
		if (canDetectOrientation()) {
			enable();
		}
	}

	public void stop() {
		disable();
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (callback == null || orientation == ORIENTATION_UNKNOWN) {
			return;
		}
		// Turned right (about 90 degrees) is reverse landscape, turned left (about 270) landscape.
		if (orientation > 60 && orientation < 120) {
			callback.onReverseLandscape();
		} else if (orientation > 240 && orientation < 300) {
			callback.onLandscape();
		}
	}
}
