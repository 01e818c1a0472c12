package com.obdera.medfy.phone.course.player;

import android.app.Activity;
import android.media.PlaybackParams;
import android.os.Build;

import com.obdera.medfy.phone.course.player.model.PlaylistController;

/**
 * The player used once the speed plugin is installed: it plays like the system player and also
 * changes the speed, sound included.
 */
public class VitamioVideoPlayer extends SystemVideoPlayer {

	public VitamioVideoPlayer(Activity activity, int rate, PlaylistController courseSource) {
		super(activity, rate, courseSource);
	}

	@Override
	public void setSpeed(float speed) {
		this.speed = speed;
		if (prepared && mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean wasPlaying = playing;
			mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
			// Setting a speed starts a paused player; it is paused again.
			if (!wasPlaying) {
				mediaPlayer.pause();
			}
		}
	}

	@Override
	public void start() {
		super.start();
		if (speed != 1.0f) {
			setSpeed(speed);
		}
	}
}
