/*
 * Gives every screen a fixed lifecycle skeleton. onCreate registers the activity with the
 * application's callback, then calls initContentView, initData, initViews, initListeners and
 * initEvents in that order, and onDestroy releases handlers and fields and unregisters it.
 * onResume and onPause report to the analytics and push libraries. They also start or stop
 * shake-to-upload-logs when LogUploader.enabled is set, and add the time the screen was visible to
 * a stored total.
 */
package com.obdera.frame.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.obdera.frame.extra.AppPreferenceUtil;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.impl.ShakeListener;
import com.obdera.frame.log.LogUploader;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;

/**
 * 这个类主要决定了应用页面的整体结构
 *
 */
public abstract class BaseActivity extends FragmentActivity implements
        View.OnClickListener {

	/** 窗口标识 */
	protected String tag = "BaseActivity";
	/** 页面消息handler */
	protected Handler handler;
	/** 全局配置 */
	protected Properties properties;
	/** 上下文 */
	protected BaseActivity activity;
	/** 界面显示的起始时间 */
	protected long resumeTime = 0;
	/** 上传日志工具 */
	private LogUploader uploadLogger;
	private Handler messageHandler;
	private ShakeListener shakeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initContentView runs before tag, activity and properties are assigned, so it must not
		// use them; the later hooks can.
		initContentView();
		tag = getClass().getName();
		activity = this;
		BaseApplication app = (BaseApplication) getApplication();
		app.getAppCallback().register(this);
		properties = ConfigManager.getInstance().getProperties();
		JPushInterface.requestPermission(this);
		initData();
		initViews();
		initListeners();
		initEvents();
		Logger2.info(tag, "创建");
	}

	/*
	 * 释放资源,清除handler中所有Message和Runnable,所有对象置空
	 */
	protected void releaseResources() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
		}
		messageHandler = null;
		handler = null;
		properties = null;
		shakeListener = null;
		activity = null;
	}

	/**
	 * 初始化应用事件
	 */
	protected abstract void initEvents();

	/**
	 * 初始化监听器
	 */
	protected abstract void initListeners();

	/**
	 * 初始化布局
	 */
	protected abstract void initViews();

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 初始化内容视图
	 */
	protected abstract void initContentView();

	/**
	 * 页面缓冲后重新显示
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Logger2.info(tag, "重新显示");
		MobclickAgent.onResume(this.activity);
		if (LogUploader.enabled) {
			initShakeUpload();
		}
        JPushInterface.onResume(this.activity);
		// Marks when the screen became visible; onPause subtracts it to get the seconds shown.
		resumeTime = System.currentTimeMillis();
	}

	/**
	 * Called on every resume while upload is enabled. The null checks create the handler and
	 * listener once per activity, while start runs on each resume and is paired with stop in
	 * onPause.
	 */
	private void initShakeUpload() {
		if (messageHandler == null) {
			messageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Codes 104 and 105 arrive on messageHandler, the handler handed to
					// LogUploader below.
					case 104:
						ToastUtils.showShort(activity, "日志上传成功");
						break;
					case 105:
						ToastUtils.showShort(activity,
								"日志上传失败，请再次摇一摇进行上传");
						break;
					default:
						break;
					}
				}
			};
		}
		if (shakeListener == null) {
			shakeListener = new ShakeListener(this);
			shakeListener.setShakeCallback(new ShakeListener.ShakeCallback() {
				
				@Override
				public void onShake() {
					// 摇一摇时有网络则上传日志
					if (NetworkUtils.isNetworkAvailable(activity)) {
						// The uploader is built on the first shake that finds a network and is
						// reused for later shakes.
						if (uploadLogger==null){
							uploadLogger = new LogUploader(activity, messageHandler);
						}
						uploadLogger.upload();
					}else{
						ToastUtils.showShort(activity, "请打开网络后，再次摇一摇上传日志");
					}
				}
			});
		}
		if (shakeListener != null){
			shakeListener.start();
		}
		
	}

	/**
	 * 页面缓冲
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Logger2.info(tag, "暂停");
		MobclickAgent.onPause(this.activity);
		if (shakeListener != null){
			shakeListener.stop();
		}
        JPushInterface.onPause(activity);
		long startTime = AppPreferenceUtil.getAppStartTime(); // 取出已经记录的界面显示时间长
		// Integer division truncates to whole seconds: 2,900 ms visible adds 2 to the stored
		// total, and a stay under one second adds nothing.
		long resumeSecond = (System.currentTimeMillis() - resumeTime) / 1000; // 当前显示界面的时长
		AppPreferenceUtil.setAppStartTime(startTime + resumeSecond);
		Logger2.info(tag, "界面显示时长：" + String.valueOf(resumeSecond) + "秒");
	}

	/**
	 * 销毁当前页面
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseResources();
		Logger2.info(tag, "销毁");
		BaseApplication app = (BaseApplication) getApplication();
		app.getAppCallback().unregister(this);
	}

	/**
	 * 页面点击事件，由子类具体实现
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * 返回键事件
	 */
	@Override
	public void onBackPressed() {
		// Unregisters at once rather than waiting for onDestroy, which unregisters again.
		super.onBackPressed();
		BaseApplication app = (BaseApplication) getApplication();
		app.getAppCallback().unregister(this);
	}
}
