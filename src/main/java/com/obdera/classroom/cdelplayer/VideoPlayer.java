package com.obdera.classroom.cdelplayer;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.baseplayer.listener.PlayerListener;
import com.obdera.encode.Encode;
import com.obdera.medfy.phone.course.entity.CwareVideo;

import java.io.File;

/**
 * A player of one courseware video at a time: it picks the source (the stream, or the file of a
 * download), reports progress once a tick while playing and holds playback at the trial limit.
 * The engine itself is the subclass's: openVideo, start, pause, seekTo, release, position,
 * duration and speed.
 */
public abstract class VideoPlayer {

	protected Activity activity;
	protected boolean prepared;
	protected boolean playing;
	protected boolean seeking;
	protected boolean started;
	/** Set when the trial limit is reached: playback may not start again. */
	protected boolean locked;
	protected boolean completed;
	protected boolean online;
	/** The local file of a downloaded item is gone. */
	protected boolean sourceMissing;
	protected float speed = 1.0f;
	protected SurfaceView surfaceView;
	protected SurfaceHolder surfaceHolder;
	protected PlayerListener playerListener;

	private final int rate;
	private int trialLimit;
	private boolean audioMode;
	private boolean autoPause;
	private boolean destroyed;
	private String sourcePath;
	private final Handler tickHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param rate the progress tick in ms; 0 or less is one second
	 */
	public VideoPlayer(Activity activity, int rate) {
		this.activity = activity;
		this.rate = rate > 0 ? rate : 1000;
		tickHandler.postDelayed(tick, this.rate);
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (destroyed) {
				return;
			}
			if (playing && playerListener != null) {
				if (!started) {
					started = true;
					playerListener.onPlayStart();
				}
				playerListener.onProgressUpdate();
			}
			// A free course plays up to the trial limit (seconds) and is then held.
			if (playing && trialLimit > 0 && getCurrentPosition() / 1000 >= trialLimit) {
				pause();
				locked = true;
			}
			tickHandler.postDelayed(this, rate);
		}
	};

	public void setPlayerListener(PlayerListener playerListener) {
		this.playerListener = playerListener;
	}

	/** @param seconds 0 or less means no limit */
	public void setTrialLimit(int seconds) {
		this.trialLimit = seconds;
	}

	/**
	 * Opens the item's play URL (set by the play list): the stream when online, else the video
	 * file in the download folder that the URL names.
	 */
	public void open(CwareVideo video, boolean online, String noteId, String playKey) {
		this.online = online;
		completed = false;
		sourceMissing = false;
		String path = video.getPlayUrl();
		if (path == null || path.length() == 0) {
			report(-1);
			return;
		}
		if (!online) {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				report(-5);
				return;
			}
			File file = new File(path);
			if (file.isDirectory()) {
				file = new File(path, "videofile.mp4");
				if (!file.exists()) {
					file = new File(path, "videofile.dat");
				}
			}
			if (!file.exists()) {
				sourceMissing = true;
				report(-6);
				return;
			}
			path = file.getPath();
		}
		sourcePath = path;
		openVideo(path);
	}

	private void report(int code) {
		if (playerListener != null) {
			playerListener.onError(code);
		}
	}

	/** Opens the source with the engine; prepared is set when the engine is ready. */
	public abstract void openVideo(String path);

	/** Starts playing from the given position in ms. */
	public abstract void startAt(int position);

	public abstract void seekTo(int position);

	public abstract void start();

	public abstract void pause();

	public abstract void release();

	/** @return the position in ms */
	public abstract int getPosition();

	/** @return the duration in ms */
	public abstract int getDuration();

	public abstract void setSpeed(float speed);

	/** Players whose sound follows setSpeed need nothing more. */
	public void setSoundSpeed(float speed) {
	}

	/** Plays again; a player whose open failed loads its source again. */
	public void resume() {
		if (!prepared && sourcePath != null) {
			retry();
		} else if (!autoPause) {
			start();
		}
	}

	public void stop() {
		release();
	}

	public void destroy() {
		destroyed = true;
		tickHandler.removeCallbacksAndMessages(null);
		playerListener = null;
	}

	public int getCurrentPosition() {
		return getPosition();
	}

	public boolean isPrepared() {
		return prepared;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isAudioMode() {
		return audioMode;
	}

	public void setAudioMode(boolean audioMode) {
		this.audioMode = audioMode;
	}

	/** While set, resume leaves the player paused. */
	public void setAutoPause(boolean autoPause) {
		this.autoPause = autoPause;
	}

	public void setSurfaceView(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	/** Sizes the video view to the display (width, height). */
	public void setDisplaySize(int width, int height) {
		if (surfaceView != null) {
			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
			if (lp != null) {
				lp.width = width;
				lp.height = height;
				surfaceView.setLayoutParams(lp);
			}
		}
	}

	public View getDisplayView() {
		return surfaceView;
	}

	/** The engine failed: playback stops and the screen is told. */
	protected void onPlayFailed() {
		playing = false;
		prepared = false;
		report(online ? 4100 : -4);
	}

	/** The source could not be loaded. */
	protected void showLoadError() {
		playing = false;
		report(online ? 4099 : -4);
	}

	/** Loads the current source again. */
	protected void retry() {
		release();
		openVideo(sourcePath);
	}

	/** @return whether the file is in the device-bound encoded form */
	protected boolean isEncoded(String path) {
		return Encode.isEncode(path) == 1;
	}
}
