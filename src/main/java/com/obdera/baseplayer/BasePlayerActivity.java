/*
 * Runs the frame shared by video player screens and leaves the content to subclasses through
 * abstract hooks. onCreate calls setLayout, initData, findViews and initViews in that order and
 * then wires the listeners, so findViews must have set every view that setListeners touches.
 * Clicks, seek bar moves and surface events go straight to the hooks; a network receiver lives
 * from onResume to onPause; GesturePanel turns touches on the surface into seeking, volume and
 * brightness changes. isLocked is shared state that blocks every button but back and every sliding
 * gesture, and it limits a tap to showing the lock image.
 */
package com.obdera.baseplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.classroom.cdelplayer.VideoPlayer;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;

import java.util.Properties;

/**
 * The frame of a player screen: the surface, the title and control bars, lock mode, the seek
 * bar and the touch gestures on the video (slide up or down on the right for volume, on the left
 * for brightness, sideways to seek; a tap shows or hides the controls). The screen fills in the
 * hooks.
 */
public abstract class BasePlayerActivity extends Activity {

	/**
	 * Tells onTouchEnd which vertical slide has just ended.
	 */
	public enum TouchType {
		VolumeTouch, BrightTouch
	}

	protected Activity context;
	protected Properties properties;

	protected SurfaceView surfaceView;
	protected SurfaceHolder surfaceHolder;
	protected ViewGroup paperLayout;
	protected View showToolButton;
	protected ViewGroup titleLayout;
	protected View backButton;
	protected ViewGroup toolsLayout;
	protected ImageView lockImage;
	protected ViewGroup controlLayout;
	protected SeekBar seekBar;
	protected TextView progressTextView;
	protected View playButton;
	protected View previousButton;
	protected View nextButton;
	protected View speedButton;

	protected boolean isVideoMode = true;
	/** The speed code stored in the preferences (1 = 1.0x). */
	protected int speedMode = 1;
	protected boolean isLocked;
	/** Whether the tool panel over the handout is out. */
	protected boolean toolsVisible;
	protected GesturePanel gesturePanel;
	/** The gesture under way: -1 none, else a GESTURE_ value. */
	protected int gestureType = -1;

	/**
	 * Values for gestureType, which GesturePanel sets once a move passes SLOP and keeps until the
	 * finger lifts.
	 */
	private static final int GESTURE_SEEK = 1;
	private static final int GESTURE_VOLUME = 2;
	private static final int GESTURE_BRIGHT = 3;

	/**
	 * Used only to read the playing state in updatePlayState; while null, the play image is shown.
	 */
	private VideoPlayer boundPlayer;
	private boolean vitamioSupported;
	private boolean networkReceiverRegistered;

	protected abstract void setLayout();

	protected abstract void initData();

	protected abstract void findViews();

	protected abstract void initViews();

	protected abstract void exitPlayer();

	protected abstract void onSpeedClick();

	protected abstract void togglePlay();

	protected abstract void playPrevious();

	protected abstract void playNext();

	protected abstract void resumeOnlinePlay();

	protected abstract void pauseOnlinePlay();

	protected abstract void resumePlayback();

	protected abstract void pausePlayback();

	protected abstract void onTouchEnd(TouchType touchType);

	/** @param fraction the sideways slide since the touch began, as a part of the view width */
	protected abstract void onHorizontalSlide(float fraction);

	protected abstract void onVolumeChanged(int position, int total);

	protected abstract void onBrightnessChanged(int position, int total);

	protected abstract void onSeekProgressChanged(SeekBar bar, int progress, boolean fromUser);

	protected abstract void onSeekStart(SeekBar bar);

	protected abstract void onSeekStop(SeekBar bar);

	protected abstract void onSurfaceCreated(SurfaceHolder holder);

	protected abstract void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

	protected abstract void onSurfaceDestroyed(SurfaceHolder holder);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		properties = ConfigManager.getInstance().getProperties();
		// Keeps the screen on for as long as this window is shown, so the screen timeout does not
		// cut into watching.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setLayout();
		initData();
		findViews();
		initViews();
		// Runs last because it uses the views found by findViews and the surface holder; a view
		// left null here throws.
		setListeners();
	}

	protected void setListeners() {
		playButton.setOnClickListener(clickListener);
		previousButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		speedButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		seekBar.setOnSeekBarChangeListener(seekListener);
		surfaceHolder.addCallback(surfaceCallback);
		gesturePanel = new GesturePanel();
		surfaceView.setOnTouchListener(gesturePanel);
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back is checked before the lock, so the user can always leave a locked player; while
			// locked, every other button is ignored.
			if (v == backButton) {
				exitPlayer();
			} else if (isLocked) {
				return;
			} else if (v == playButton) {
				togglePlay();
			} else if (v == previousButton) {
				playPrevious();
			} else if (v == nextButton) {
				playNext();
			} else if (v == speedButton) {
				onSpeedClick();
			}
		}
	};

	private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// Only drags by the user reach the hook, so progress set from code during playback is
			// not taken for a seek.
			if (fromUser) {
				onSeekProgressChanged(bar, progress, fromUser);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			onSeekStart(bar);
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			onSeekStop(bar);
		}
	};

	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			onSurfaceCreated(holder);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			onSurfaceDestroyed(holder);
		}
	};

	/** Online playback pauses when the network goes and goes on when it is back. */
	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (NetworkUtils.isConnected(c)) {
				resumeOnlinePlay();
			} else {
				pauseOnlinePlay();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
		// once and one of the two online hooks runs on every resume.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		networkReceiverRegistered = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag stops an onPause without a matching registration from calling
		// unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
		// registered.
		if (networkReceiverRegistered) {
			unregisterReceiver(networkReceiver);
			networkReceiverRegistered = false;
		}
	}

	@Override
	protected void onStop() {
		// Playback pauses whenever the screen stops being visible, before the base class stops.
		pausePlayback();
		super.onStop();
	}

	/** The player whose state the play button shows. */
	protected void bindPlayer(VideoPlayer player) {
		this.boundPlayer = player;
		updatePlayState();
	}

	protected void updatePlayState() {
		boolean playing = boundPlayer != null && boundPlayer.isPlaying();
		playButton.setBackgroundResource(playing ? R.drawable.pause_button : R.drawable.play_button);
	}

	protected void showControls() {
		// While locked, a request to show the controls only brings up the lock image and leaves
		// the bars hidden.
		if (isLocked) {
			lockImage.setVisibility(View.VISIBLE);
			return;
		}
		titleLayout.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.VISIBLE);
		toolsLayout.setVisibility(View.VISIBLE);
		// Outside video mode, the button that brings the tools back is hidden while the bars are
		// up, and hideControls shows it again.
		if (!isVideoMode) {
			showToolButton.setVisibility(View.GONE);
		}
	}

	protected void hideControls() {
		titleLayout.setVisibility(View.GONE);
		controlLayout.setVisibility(View.GONE);
		toolsLayout.setVisibility(View.GONE);
		if (!isVideoMode) {
			showToolButton.setVisibility(View.VISIBLE);
		}
	}

	protected boolean isLockMode() {
		return isLocked;
	}

	protected void setLockMode(boolean locked) {
		this.isLocked = locked;
	}

	public boolean isVitamioSupported() {
		return vitamioSupported;
	}

	protected void setVitamioSupported(boolean supported) {
		this.vitamioSupported = supported;
	}

	protected void showTip(String tip) {
		Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads the touches on the video. A move of more than a few pixels decides the gesture for
	 * the rest of the touch; a touch that never moves is a tap.
	 */
	protected class GesturePanel implements View.OnTouchListener {

		/**
		 * In pixels, the unit of MotionEvent coordinates; a move up to this far in both directions
		 * still counts as a tap.
		 */
		private static final int SLOP = 20;
		private float downX;
		private float downY;
		private int startVolume;
		private float startBrightness;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					// Every new touch clears the gesture, even while locked, so a locked touch
					// always ends as a tap.
					gestureType = -1;
					break;
				case MotionEvent.ACTION_MOVE:
					if (isLocked) {
						break;
					}
					float dx = event.getX() - downX;
					float dy = event.getY() - downY;
					if (gestureType == -1) {
						// Sideways wins only when it is past SLOP and larger than the vertical
						// move: dx 30 and dy 10 give a seek, dx 10 and dy 25 a vertical slide, dx
						// 15 and dy 15 decide nothing yet.
						if (Math.abs(dx) > SLOP && Math.abs(dx) > Math.abs(dy)) {
							gestureType = GESTURE_SEEK;
						} else if (Math.abs(dy) > SLOP) {
							// The side comes from where the finger went down, not where it is now:
							// the right half for volume, the left for brightness.
							gestureType = downX > v.getWidth() / 2 ? GESTURE_VOLUME : GESTURE_BRIGHT;
							// Both starting levels are read once, when the gesture is chosen, so
							// each later move is measured from the start of the touch.
							startVolume = audio().getStreamVolume(AudioManager.STREAM_MUSIC);
							float brightness = getWindow().getAttributes().screenBrightness;
							// A negative window brightness means the system default is in use, so
							// the slide starts from the middle, 0.5.
							startBrightness = brightness < 0 ? 0.5f : brightness;
						}
					}
					// Keeps the divisions below from dividing by zero when the view has no height
					// yet.
					float height = v.getHeight() > 0 ? v.getHeight() : 1;
					if (gestureType == GESTURE_SEEK && v.getWidth() > 0) {
						// A part of the width, negative to the left: dx 270 on a 1080-pixel view
						// gives 0.25.
						onHorizontalSlide(dx / v.getWidth());
					} else if (gestureType == GESTURE_VOLUME) {
						int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						// Moving up raises the volume: with max 15, start 7 and a 1000-pixel view,
						// dy -500 adds (int) 7.5 = 7 and gives 14, then the result is held within
						// 0 to max.
						int volume = Math.max(0, Math.min(max, startVolume + (int) (-dy / height * max)));
						// Flags 0 sets the level without showing the system volume panel.
						audio().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
						onVolumeChanged(volume, max);
					} else if (gestureType == GESTURE_BRIGHT) {
						// Moving up brightens: start 0.5 and dy -300 on 1000 pixels give 0.8,
						// reported as 80 of 100; the 0.01 floor keeps the screen from going fully
						// dark.
						float brightness = Math.max(0.01f, Math.min(1f, startBrightness - dy / height));
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.screenBrightness = brightness;
						getWindow().setAttributes(lp);
						onBrightnessChanged((int) (brightness * 100), 100);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// A touch that never passed SLOP counts as a tap, even one that was cancelled.
					if (gestureType == -1) {
						onTap();
					} else {
						// A sideways slide is neither a volume nor a brightness touch.
						onTouchEnd(gestureType == GESTURE_VOLUME ? TouchType.VolumeTouch
								: gestureType == GESTURE_BRIGHT ? TouchType.BrightTouch : null);
					}
					break;
				default:
					break;
			}
			// Consuming every event, ACTION_DOWN included, is what lets the later moves and the
			// lift reach this listener.
			return true;
		}

		private void onTap() {
			// While locked, every tap shows the lock image; otherwise a tap shows the bars when
			// they are hidden and hides them when they are up.
			if (isLocked || controlLayout.getVisibility() != View.VISIBLE) {
				showControls();
			} else {
				hideControls();
			}
		}

		/** Ends the gesture under way. */
		public void hide() {
			// The next move then chooses a gesture again, measured against SLOP from the first
			// down point.
			gestureType = -1;
		}

		private AudioManager audio() {
			return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
	}
}
