/*
 * Drives an Android MediaPlayer behind the VideoPlayer base. openVideo releases any earlier
 * player, passes an encoded offline file to Encode.Decodefile with the device key, and then
 * prepares the same path asynchronously, with this object as every listener. The prepared,
 * playing, completed, started and seeking flags are inherited and switched here. Until onPrepared
 * sets prepared, start, pause and seekTo do nothing, and getPosition and getDuration return 0, so
 * calls must follow preparation. A failure while opening or during playback ends in onPlayFailed.
 */
package com.obdera.medfy.phone.course.player;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obdera.classroom.cdelplayer.VideoPlayer;
import com.obdera.encode.Encode;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.KeyUtils;
import com.obdera.medfy.phone.course.player.model.PlaylistController;

import java.io.IOException;

/**
 * Plays with Android's own MediaPlayer. It has no speed control; a downloaded file in the
 * device-bound encoded form is decoded before it is opened.
 */
public class SystemVideoPlayer extends VideoPlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnVideoSizeChangedListener {

	protected MediaPlayer mediaPlayer;
	protected PlaylistController courseSource;

	public SystemVideoPlayer(Activity activity, int rate, PlaylistController courseSource) {
		super(activity, rate);
		this.courseSource = courseSource;
	}

	@Override
	public void openVideo(String path) {
		// Drops any earlier player first, so only one MediaPlayer is live and all flags restart
		// from not prepared.
		release();
		// Only local files are decoded. A streamed path goes straight to setDataSource.
		if (!online && isEncoded(path)) {
			Encode.Decodefile(path, KeyUtils.getKey(activity));
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		try {
			mediaPlayer.setDataSource(path);
			// A null holder is skipped, so the player is then created without a display.
			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// Preparation finishes later in onPrepared. Until then the listener is told, with 0,
			// that loading has begun.
			mediaPlayer.prepareAsync();
			if (playerListener != null) {
				playerListener.onLoadingChanged(0);
			}
		} catch (IOException | RuntimeException e) {
			Logger2.error("SystemVideoPlayer", e.toString());
			onPlayFailed();
		}
	}

	@Override
	public void startAt(int position) {
		start();
		// A position of 0, a negative one, or one at or past the duration skips the seek. Before
		// preparation start does nothing and the duration is 0, so no seek is made either.
		if (position > 0 && position < getDuration()) {
			seekTo(position);
		}
	}

	@Override
	public void seekTo(int position) {
		if (prepared && mediaPlayer != null && position >= 0) {
			mediaPlayer.seekTo(position);
		}
	}

	@Override
	public void start() {
		// A locked player is not started. Clearing completed lets a finished video count as
		// playing again.
		if (prepared && mediaPlayer != null && !locked) {
			mediaPlayer.start();
			playing = true;
			completed = false;
		}
	}

	@Override
	public void pause() {
		if (prepared && mediaPlayer != null && playing) {
			mediaPlayer.pause();
			playing = false;
		}
	}

	@Override
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Nulling the field makes every later guard treat the player as absent until openVideo
			// runs again.
			mediaPlayer = null;
		}
		playing = false;
		prepared = false;
		started = false;
		seeking = false;
	}

	@Override
	public int getPosition() {
		return prepared && mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		return prepared && mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	/** The system player keeps its normal speed; the rate is only remembered. */
	@Override
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// prepared is set before the listener is called, so the listener can already call start or
		// seekTo from onPrepared.
		prepared = true;
		if (playerListener != null) {
			playerListener.onLoadingChanged(1);
			playerListener.onPrepared();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playing = false;
		completed = true;
		if (playerListener != null) {
			playerListener.onCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger2.error("SystemVideoPlayer", "onError " + what + "," + extra);
		release();
		onPlayFailed();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (playerListener != null) {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				playerListener.onLoadingChanged(0);
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				playerListener.onLoadingChanged(1);
			}
		}
		// Returning false leaves the info unhandled. Only the start and end of buffering reach the
		// listener, as 0 and 1.
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width > 0 && height > 0 && surfaceView != null && surfaceView.getLayoutParams() != null) {
			// Fits the video into the view's width and keeps its aspect ratio.
			int viewWidth = surfaceView.getWidth() > 0 ? surfaceView.getWidth() : width;
			// Worked example: a 1280x720 video in a view 1080 pixels wide gives 1080*720/1280 =
			// 607 pixels of height. Before layout the view width is 0, so the video's own width is
			// used and the height equals the video height.
			surfaceView.getLayoutParams().height = viewWidth * height / width;
			surfaceView.requestLayout();
		}
	}
}
