/*
 * Drives the splash screen. initData builds a handler, runs the application's initModules, records
 * a launch entry and schedules skipRunnable after adDisplayTime. Handler messages can show an ad
 * and reschedule, or, for code 7, cancel the pending skip. The splashFinished flag lets
 * skipRunnable call onSplashFinished at most once, even when it was posted several times.
 */
package com.obdera.frame.activity;

import android.os.Handler;
import android.os.Message;

import com.obdera.frame.extra.AppPreferenceUtil;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.widget.SplashAdView;

import java.util.Date;

/**
 * 新进入APP时的初始页面
 *
 */
public abstract class BaseSplashActivity extends BaseActivity {

	private SplashAdView adView;
	private String adImageUrl = "";
	private String adDelaySeconds = "";
	private String adTarget = "";
	/**
	 * Static, so a value set from an ad's delay carries over to later splash activities in the
	 * same process.
	 */
	public static int adDisplayTime = 3000;
	public boolean splashFinished = false;

	/** 跳过开屏 */
	private Runnable skipRunnable = new Runnable() {
		public void run() {
			if (splashFinished) {
				return;
			}
			splashFinished = true;
			if (adView != null) {
				adView.hide();
			}
			onSplashFinished();
		}
	};

    private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: // ERROR
					startSplashTimer();
                    Logger2.info(tag, "广告页加载失败");
					break;
				case 1: // OK
					try {
						// adDelaySeconds holds seconds: "5" gives 5000 ms, and an empty or
						// non-numeric value falls back to 3000 ms.
						adDisplayTime = Integer.parseInt(adDelaySeconds) * 1000;
					} catch (NumberFormatException e) {
						e.printStackTrace();
						adDisplayTime = 3000;
					}
					adView = new SplashAdView(activity, adImageUrl);
					adView.show();
					startSplashTimer();
					Logger2.info(tag, "广告页加载成功");
					break;
				case 7:
					Logger2.info(tag, "强制升级，不走后面流程");
					// Drops every pending skipRunnable, so the splash does not end on a timer
					// unless another message reschedules it.
					handler.removeCallbacks(skipRunnable);
					break;
				case 8:
					Logger2.info(tag, "非强制升级，继续后面流程");
					startSplashTimer();
					break;						
				default:
					startSplashTimer();
					break;
				}
			}
		};
    }

    /** 延时执行开屏结束 */
    protected void startSplashTimer() {
    	try {
    		if (handler != null)
    			handler.postDelayed(skipRunnable, adDisplayTime);
    		else{
    			initHandler();
    			handler.postDelayed(skipRunnable, adDisplayTime);
    		}			
    		}catch (Exception e) {
				// If posting fails, the splash finishes at once instead of waiting.
				onSplashFinished();
			}
		}
    
	@Override
	protected void initData() {
		initHandler();
		this.setAdTarget("1");
		// 初始化所有模块
		BaseApplication app = (BaseApplication) activity.getApplication();
		// initModules is protected and abstract, but it is callable here because both classes
		// share a package; it also runs from BaseApplication.onCreate.
		app.initModules();
		saveLaunchRecord();
		startSplashTimer();
	}

	@Override
	public void onBackPressed() {
		// 禁用返回键
	}

	/**
	 * 完成开屏后
	 */
	protected abstract void onSplashFinished();

	@Override
	protected void releaseResources() {
		super.releaseResources();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void saveLaunchRecord() {
		String mark = DeviceUtils2.getDeviceMark(activity);
		String appInfo = mark + "#" + DateUtils.format(new Date());
		AppPreferenceUtil.recordAppRun(appInfo);
	}

	protected void setAdTarget(String target) {
		adTarget = target;
	}
}
