package com.obdera.chinaacc.lplayer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * Plain stand-in for the maker's native video player, which is not served. Its decoder and
 * renderer are not here: preparing a video is answered with an error on the main thread, and
 * nothing is ever played, so the position and duration stay 0.
 */
public class MediaPlayer {

    /** The error code of the answer: there is no player engine. */
    private static final int ERROR_NO_ENGINE = -1;

    public interface OnBufferWaitListener {
        void onBufferWait();
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        void onError(int code);
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnVideoSizeChangeListener {
        void OnVideoSizeChange(int width, int height);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnErrorListener errorListener;
    private String videoUri;
    private boolean paused;
    private float speed = 1.0f;

    public MediaPlayer(Activity activity) {
    }

    public void setOnbufferWait(OnBufferWaitListener listener) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
    }

    public void setOnVideoSizeChangeListener(OnVideoSizeChangeListener listener) {
    }

    public void setVideoUri(String uri) {
        this.videoUri = uri;
    }

    /**
     * @param decodeType the decoder asked for (the stand-in has none)
     */
    public void setSurfaceHolder(SurfaceHolder holder, int decodeType) {
    }

    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null && videoUri != null) {
                    errorListener.onError(ERROR_NO_ENGINE);
                }
            }
        });
    }

    public void play() {
        paused = false;
    }

    public void stop() {
        paused = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isPause() {
        return paused;
    }

    public void setPause(boolean pause) {
        this.paused = pause;
    }

    /**
     * @param seconds where to go; nothing is playing, so the position stays 0
     */
    public void seek(int seconds) {
    }

    public int getDuration() {
        return 0;
    }

    public int getPosition() {
        return 0;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
