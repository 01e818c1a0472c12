/*
 * Plays a lesson through a native media player inside the VideoPlayer base, opening each source
 * either through a local socket proxy (proxy mode) or by decoding the file in place, then
 * preparing it asynchronously. openVideo records the path, sets up the proxy or decodes, and hands
 * the resulting URI to createPlayer, directly or, in proxy mode, after prepareHandler sees the
 * proxy running. The player's callbacks update the shared prepared, playing and seeking flags and
 * post codes to uiHandler on the main looper, which drives the loading view and reports to
 * playerListener. release must run before a source is reopened, and onError and retry reopen
 * sourcePath with reloading set.
 */
package com.obdera.medfy.phone.course.player;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import com.obdera.chinaacc.lplayer.MediaPlayer;
import com.obdera.classroom.cdelplayer.PlayerConfig;
import com.obdera.classroom.cdelplayer.VideoPlayer;
import com.obdera.encode.Encode;
import com.obdera.encode.SocketThread;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.FileUtils;
import com.obdera.frame.utils.KeyUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.course.player.model.PlaylistController;
import com.obdera.medfy.phone.course.player.widget.PlayerLoadingView;

import java.io.File;

/**
 * Title: 直播的核心处理类
 */
public class ZbVideoPlayer extends VideoPlayer implements MediaPlayer.OnBufferWaitListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangeListener {
	/**
	 * The only player instance; createPlayer replaces it, while release and the non-1 error path
	 * set it to null, so every use first checks for null.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * getCurrentStart() == 1 decides whether videofile.mp4 is deleted on release and whether a
	 * load failure reopens the video.
	 */
	private PlaylistController courseSource; // 课程数据源类
	protected boolean resumeFlag = true;

	private PlayerLoadingView loadingView; // 播放器载入进度
	private SocketThread socketThread;

	private final int stateIdle = 0; // 正常
	private final int statePreparing = 1; // 准备中
	private final int statePrepared = 2; // 准备好
	private final int statePlaying = 3; // 正在播放中
	private final int stateStopped = 4; // 异常回收
	/**
	 * Proxy play URL saved by openVideo and read later by prepareHandler once the proxy is
	 * running.
	 */
	private String videoUri = "";
	/**
	 * Set by onError and retry before reopening; openVideo then skips proxy setup and decodes
	 * instead, and resetState and releaseSource re-encode sourcePath.
	 */
	private boolean reloading = false;
    /**
     * Path as given to openVideo before it is turned into a play URL, kept for reopening and
     * re-encoding.
     */
    private String sourcePath="";
	/**
	 * 构造方法，需要得到一个播放控制对象。控制对象在播放器创建的时候作为创建参数传回来
	 * 
	 * @param activity
	 * @param courseSource
	 */
	protected ZbVideoPlayer(Activity activity, int rate, PlaylistController courseSource) {
		super(activity, rate);
		this.activity = activity;
		this.courseSource = courseSource;
		loadingView = (PlayerLoadingView) activity.findViewById(R.id.loadingView);

		socketThread = new SocketThread(activity);
	}

	/**
	 * 视频跳转到某一个位置
	 * 
	 * @param position
	 */
	public void startAt(int position) {
		// Message 0 resumes playback now and message 1 seeks 100 ms later; the position is in
		// milliseconds.
		uiHandler.sendEmptyMessage(0);
		Message msg = new Message();
		msg.what = 1;
		Bundle b = new Bundle();
		b.putInt("position", position);
		msg.setData(b);
		uiHandler.sendMessageDelayed(msg, 100);
	}

	/**
	 * 播放器准备好后跳转到指定位置（毫秒）
	 */
	public void seekTo(int position) {
		// Ignored until onPrepared; the player seeks in whole seconds, so 90500 ms becomes 90.
		// seeking stays true until buffering reaches 100 percent.
		if (prepared && mediaPlayer != null&&position>=0) {
			seeking = true;
			mediaPlayer.seek(position / 1000);
		}
	}

	/**
	 * 进行一些和播放器有关的变量的初始化
	 */
	public void resetState() {
		playing = false;
		prepared = false;
		seeking = false;
		// When reloading, a source whose isEncode result is 0 is encoded again with the device
		// key.
		if(reloading){
			if (Encode.isEncode(sourcePath) == 0) {
				int ret = Encode.Encodefile4self(sourcePath, KeyUtils.getKey(activity));
				Logger2.info("AVPlayUIOfZb", "encodefile4self ret is:"+ret);
			}
		}

	}

	public void start() {
		// locked blocks starting; a paused player is unpaused rather than restarted with play().
		if (prepared && mediaPlayer != null&&!locked) {
			playing = true;
			if (mediaPlayer.isPause()) {
				mediaPlayer.setPause(false);
			} else {
				mediaPlayer.play();
			}
		}
	}

	public void pause() {
		if (prepared && mediaPlayer != null && playing) {
			playing = false;
			mediaPlayer.setPause(true);
		}

	}

	public void release() {
		// Drops any pending proxy poll so prepareHandler cannot build a new player after release.
		prepareHandler.removeMessages(0);
		if(mediaPlayer != null){
			playing = false;
			if (prepared) {
				mediaPlayer.stop();
			}
			started = false;
			seeking = false;
			prepared = false;
			mediaPlayer = null;
		}
		releaseSource();
	}
	public void releaseSource(){
		// Proxy mode stops the proxy thread; otherwise the decoded videofile.mp4 in the current
		// description directory is deleted when getCurrentStart() is 1.
		if(PlayerConfig.isProxyMode()){
			socketThread.stop();
			if(reloading){
				if (Encode.isEncode(sourcePath) == 0) {
					int ret = Encode.Encodefile4self(sourcePath, KeyUtils.getKey(activity));
					Logger2.info("AVPlayUIOfZb", "encodefile4self ret is:"+ret);
				}
			}
		}else{
			if(courseSource.getCurrentStart() == 1){
				FileUtils.deleteFile(courseSource.getCurrentDescription()+File.separator+"videofile.mp4");
			}
		}
	}

	public void createPlayer() {
		// Any previous player is stopped first; this object is then registered for all six player
		// callbacks.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer(activity);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnVideoSizeChangeListener(this);
		mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnbufferWait(this);
	}
	
	/**
	 * 根据传入的视频的宽高，计算surfaceView的大小
	 * 
	 * @param width
	 * @param height
	 */

	public void resizeSurface(int width, int height) {
		if (surfaceView != null) {
			float screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
			float screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
			float widthRatio = screenWidth / width;
			float heightRatio = screenHeight / height;
			int determineWidth, determineHeight;
			// Fits the video inside the screen at its own aspect ratio. Example: a 1920x1080
			// screen (1.78) and a 640x480 video (1.33) take the height ratio 2.25, giving
			// 1440x1080.
			if (screenWidth / screenHeight > (float) width / height) {
				determineWidth = (int) (width * heightRatio);
				determineHeight = (int) (height * heightRatio);
			} else {
				determineWidth = (int) (width * widthRatio);
				determineHeight = (int) (height * widthRatio);
			}
			// 得到surfaceView的参数
			LayoutParams lp = surfaceView.getLayoutParams();
			lp.width = determineWidth;
			lp.height = determineHeight;
			surfaceView.setLayoutParams(lp);
			Logger2.info("AVPlayUIOfZb", "onVideoSizeChanged..........");
		}
	}
	
	
	public void openVideo(String path) {
		int ret = -1;
        	try {
        		this.sourcePath=path;
				// Proxy path: the player opens a proxy URL rather than the file, and preparation
				// waits for the proxy through prepareHandler, polled every 50 ms.
				if (PlayerConfig.isProxyMode()&&!reloading) {
					socketThread.setOnline(online);
					if(online){
						socketThread.setOnlineAddress(StringUtils.getOnlineProxyAddress(path));
						socketThread.startProxy();
						path = StringUtils.getOnlinePlayUrl(path);
					}else{
						
						// If a key file sits beside the source and the source is not yet encoded,
						// it is encoded with the device key and the key file is deleted.
						File refexist=new File(StringUtils.getKeyFilePath(path));
						if(refexist.exists()&&!this.isEncoded(path)){
							Encode.Encodefile4self(path, KeyUtils.getKey(activity));
							boolean isdelete=refexist.delete();
							if(!isdelete)
							Logger2.error("AVPlayUIOfZb", "delete key file error");
						}
						if (Encode.isEncode(path) == 0) {
							ret = Encode.Encodefile4self(sourcePath, KeyUtils.getKey(activity));
							Logger2.info("AVPlayUIOfZb", "encodefile4self ret is:"+ret);
						}
						socketThread.setLocalAddress(KeyUtils.getKey(activity));
						path = StringUtils.getLocalPlayUrl(path);
						socketThread.startProxy();
					}
					videoUri = path;
				    prepareHandler.sendEmptyMessageDelayed(0,50);
				    return;
				} else {
					// Direct path, also used when reloading: an isEncode result of 1 means the
					// file is decoded in place before the player opens it.
					ret = Encode.isEncode(path);
					if(ret==1){
						ret = Encode.Decodefile(path, KeyUtils.getKey(activity));
						Logger2.info("AVPlayUIOfZb", "decodefile ret is:"+ret);
					}else
						Logger2.info("AVPlayUIOfZb", "decodefile ret is"+ret);
				}
			} catch (Exception e) {
				// Exceptions are only logged; control then falls through to creating the player
				// with the current path.
				e.printStackTrace();
				Logger2.error("AVPlayUIOfZb", e.toString());
			}
			try {
				createPlayer();
				mediaPlayer.setVideoUri(path);
				activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				mediaPlayer.setSurfaceHolder(surfaceHolder, MedfyPreferences.getInstance().getDecodeType());
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		
	}

	public void saveSpeed(float f) {
		speed = f;
	}

	public int getDuration() {
		// Returns 0 while no player exists; getPosition does the same.
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	public int getPosition() {
		return mediaPlayer != null ? mediaPlayer.getPosition() : 0;
	}

	/**
	 * 当视频画面改变的时候得到视频的宽高
	 */
	public void OnVideoSizeChange(int width, int height) {
		// Resizing is skipped until the reported width is positive.
		if (width > 0) {
			resizeSurface(width, height);
		}
	}

	/**
	 * 缓冲区到达最小值，需要等待缓冲
	 */
	public void onBufferWait() {
		Log.d("AVPlayUIOfZb", "bufferwait");
		// Only reacts during normal playback; above 1.0x speed a toast is shown through message 4,
		// and playerListener.onSpeedDown is called either way.
		if (!seeking&&playing) {
			if(mediaPlayer!=null)
			if(mediaPlayer.getSpeed()>1.0f){
				uiHandler.sendEmptyMessage(4);
			}
			playerListener.onSpeedDown();
		}
	}

	/**
	 * 播放错误
	 */
	public void onError(int arg1) {
		Logger2.error("AVPlayUIOfZb", "onError.........." + arg1);
		// Code 1 reports -2 and releases the player. It then reopens or reports 0 for a video type
		// whose source is not missing, or for a stream that had prepared; otherwise showLoadError
		// is called. Other codes stop and drop the player.
		if(arg1 == 1){
			if(playerListener != null){
				playerListener.onError(-2);
			}
			// release() clears prepared, so its value is kept for the check below.
			boolean wasPrepared = prepared;
			release();
			//判断为视频类型并且资源不存在时再提示加载错误，提高容错性
			if((courseSource.getCurrentStart() == 1&&!sourceMissing)||wasPrepared){
				if (playerListener != null) {
					playerListener.onError(0);
				}else{
					reloading=true;
					openVideo(sourcePath);
				}
			}else{
				showLoadError();
			}
	    }
		else{
			onPlayFailed();
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * 当播放器缓冲完成，可以播放后执行
	 */
	public void onPrepared() {
		Logger2.info("AVPlayUIOfZb", "onPrepared..........");
		// playerListener is only told if the player was not released meanwhile.
		prepared = true;
		if (mediaPlayer != null) {
			playerListener.onPrepared();
		}
	}

	/**
	 * 用来得到缓冲的进度
	 * 
	 * @param arg1
	 *            缓冲的百分比
	 */
	public void onBufferingUpdate(int arg1) {
		// Posts the percentage to the main thread as message 2 for the loading view; reaching 100
		// ends a seek.
		Bundle b = new Bundle();
		b.putInt("percent", arg1);
		Message msg = uiHandler.obtainMessage();
		msg.what = 2;
		msg.setData(b);
		uiHandler.sendMessage(msg);
		if (arg1 >= 100 && seeking)
			seeking = false;
	}

	/**
	 * 媒体播放完了后运行
	 */
	public void onCompletion() {
		Logger2.info("AVPlayUIOfZb", "onCompletion..........");
		uiHandler.sendEmptyMessage(3);
	}

	/**
	 * 调节视频的播放速度，
	 * 
	 * @param speed
	 */
	public void setSpeed(float speed) {
		// The speed is stored even when no player exists yet.
		saveSpeed(speed);
		if (mediaPlayer != null) {
			mediaPlayer.setSpeed(speed);
		}
	}

	/**
	 * Created without a Looper, so it runs on the constructing thread. Message 0 polls
	 * Encode.isRun() every 50 ms until it returns 1, then prepares videoUri the same way openVideo
	 * does.
	 */
	private Handler prepareHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					if(Encode.isRun()==1){
						Logger2.info("AVPlayUIOfZb", "proxy is run");
						try {
							createPlayer();
							mediaPlayer.setVideoUri(videoUri);
							activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
							mediaPlayer.setSurfaceHolder(surfaceHolder, MedfyPreferences.getInstance().getDecodeType());
							mediaPlayer.prepareAsync();
						} catch (IllegalArgumentException e2) {
							e2.printStackTrace();
						} catch (SecurityException e2) {
							e2.printStackTrace();
						} catch (IllegalStateException e2) {
							e2.printStackTrace();
						}
					}else
						prepareHandler.sendEmptyMessageDelayed(0,50);
			break;
			}
		}

	};

	/**
	 * UI主线程更新界面的Handler
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mediaPlayer != null) {
					// A false resumeFlag swallows one resume and is then reset to true.
					if (resumeFlag) {
						start();
					} else {
						resumeFlag = true;
					}
				}
				break;
			case 1:
				if (mediaPlayer != null) {
					int positon = msg.getData().getInt("position");
					// Seeks only when the position is above 1 and below the duration, converting
					// milliseconds to seconds, and shows the last-position tip.
					if (positon > 1&& positon < mediaPlayer.getDuration()) {
						mediaPlayer.seek(positon / 1000);
						ToastUtils.showCenteredLong(activity.getApplicationContext(),
								R.string.player_tip_lastposition);
					}
				}
				break;
			case 2:
				int percent = msg.getData().getInt("percent");
				// The loading view hides only at 100 percent and is restarted for any lower value.
				if (percent >= 100)
					loadingView.setVisibility(View.GONE);
				else {
					loadingView.setVisibility(View.VISIBLE);
					loadingView.startLoading();
				}
				break;
			case 3:
				// completed is set before the listener is notified.
				completed= true;
				if (playerListener != null) {
					playerListener.onCompletion();
				}

				break;
            case 4:
                Toast.makeText(activity,"网络或性能较差，已自动降低倍速",Toast.LENGTH_SHORT).show();
                break;
			}
		}

	};

	@Override
	protected void retry() {
		// Same decision as error code 1, except that error 0 is reported only when already
		// reloading; a first retry reopens sourcePath, so a listener sees error 0 only on a later
		// retry.
		boolean wasPrepared = prepared;
		release();
		//判断为视频类型并且资源不存在时再提示加载错误，提高容错性
		if((courseSource.getCurrentStart() == 1&&!sourceMissing)||wasPrepared){
			if (playerListener != null&&reloading) {
				playerListener.onError(0);
			}else {
				reloading=true;
				openVideo(sourcePath);
			}
		}else{
			showLoadError();
		}
		
	}

}
