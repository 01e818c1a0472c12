/*
 * Uploads the logged-in user's study data on start commands and on connectivity changes. onCreate
 * may start Vitamio library setup and launches a database update thread. The first onStartCommand
 * only registers a connectivity receiver; later commands and connectivity broadcasts run the
 * uploaders. Course history goes through UploadStudyHistory, study behavior goes through
 * UploadStudyBehavior once a token is received, and analytics go through AnalysisAgent only on
 * Wi-Fi. The isNewSync flag, last set from an intent's "isNew" extra, is shared by both paths and
 * passed to the behavior upload.
 */
package com.obdera.medfy.phone.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.obdera.analysis.AnalysisAgent;
import com.obdera.analysis.model.DeviceInfo;
import com.obdera.analysis.model.Environment2;
import com.obdera.analysis.util.ResponseUtil;
import com.obdera.frame.analysis.AppService;
import com.obdera.frame.analysis.BaseTokenFetcher;
import com.obdera.frame.db.UpdateDbThread;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.course.player.request.InitVitamioThread;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.CPUUtils;

public class SyncService extends AppService {

	/**
	 * Null until the first onStartCommand; onStartCommand uses that null state to recognise the
	 * first start.
	 */
	private BroadcastReceiver connectivityReceiver;

	private Context context;
	private UploadStudyHistory historyUploader;
	private UploadStudyBehavior behaviorUploader;

	/**
	 * Starts as true, but each start command overwrites it with the "isNew" extra, which reads as
	 * false when absent.
	 */
	private boolean isNewSync = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// When the "isAcc" property is "true", Vitamio setup is always attempted; otherwise it
		// runs only if the user preference enables Vitamio playback.
		if (!ConfigManager.getInstance().getProperties().getProperty("isAcc").equals("true")) {
			if (MedfyPreferences.getInstance().isPlayVitamio()) {
				initVitamio();
			}
		}else {
			initVitamio();
		}
		// 启动后台更新数据库
		UpdateService updateService = new UpdateService(context);
		// The database update runs on its own thread, so onCreate returns without waiting for it.
		UpdateDbThread updateDb = new UpdateDbThread(updateService);
		new Thread(updateDb).start();
	}

	/**
	 * 尝试开启Vitamio
	 */
	private void initVitamio() {
		try {
			// The setup thread starts only if the player library is not yet present, the ARM
			// library is, and the CPU is reported as supported. Any exception is printed and
			// ignored.
			if (!Vitamio.hasLibPlayer(context)) {
				if (Vitamio.hasLibARM(context)) {
					boolean support = CPUUtils.isVitamioSupport();
					if (support) {
						InitVitamioThread vitamio = new InitVitamioThread(context);
						vitamio.start();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交大数据 *
	 */
	public void uploadAnalysisData() {
		if (NetworkUtils.isWifiConnected(context)) {
			DeviceInfo device = null;
			String domainStr = ConfigManager.getInstance().getValue("domain");

			if (ResponseUtil.isEmpty(domainStr)) {
				Logger2.error("analysis", "域名为空，请设置域名");
			} else {
				// The configured "domain" picks the DeviceInfo. A domain that matches none of
				// these leaves device null, and init is still called with it.
				if (domainStr.equals("@site01.example")) {
					device = DeviceInfo.CHINAACC;
				} else if (domainStr.equals("@site02.example")) {
					device = DeviceInfo.CHINALAWEDU;
				} else if (domainStr.equals("@site03.example")) {
					device = DeviceInfo.CHINATAT;
				} else if (domainStr.equals("@site04.example")) {
					device = DeviceInfo.CNEDU;
				} else if (domainStr.equals("@site05.example")) {
					device = DeviceInfo.FOR68;
				} else if (domainStr.equals("@site06.example")) {
					device = DeviceInfo.G12E;
				} else if (domainStr.equals("@site07.example")) {
					device = DeviceInfo.JIANSHE99;
				} else if (domainStr.equals("@site08.example")) {
					device = DeviceInfo.MED66;
				} else if (domainStr.equals("@site09.example")) {
					device = DeviceInfo.ZIKAO;
				} else if (domainStr.equals("@site10.example")) {
					device = DeviceInfo.ITAT;
				}

				// Failures in init or upload are printed and do not stop the other sync steps.
				try {
					AnalysisAgent.init(context, device, Environment2.ANDROID_MOBILE);
					AnalysisAgent.setEnabled(true);
					Logger2.info("SyncService", "开始提交大数据");
					Logger2.info("SyncService", "开始提交大大数据");
					AnalysisAgent.uploadInBackground();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 听课历史同步 *
	 */
	private void uploadCourseHistory() {
		try {
			// Created on first use and reused until onDestroy clears it.
			if(historyUploader == null){
				historyUploader = new UploadStudyHistory(context);
			}
			Logger2.debug("SyncService", "开始同步听课数据");
			historyUploader.uploadStudyHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 学习行为同步 *
	 */
	private void uploadStudyBehavior(final boolean isNew) {
		try {
			// The behavior upload waits for a token. Both batches are submitted from
			// onTokenReceived, first the "cware" records, then "cwareNew".
			BaseTokenFetcher baseTokenFetcher = new BaseTokenFetcher(){
				@Override public void onTokenReceived() {
					if(behaviorUploader == null){
						behaviorUploader = new UploadStudyBehavior(context);
					}
					
					behaviorUploader.uploadCwareRecords();
					behaviorUploader.uploadCwareNewRecords(isNew);
				}
			};
			baseTokenFetcher.requestToken(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectivityReceiver);
		connectivityReceiver = null;
		behaviorUploader = null;
		historyUploader = null;
	}

	private void registerNetworkReceiver() {
		if (connectivityReceiver == null) {
			connectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
						String pageUid = PageExtra.getUid();
						if (ResponseUtil.isEmpty(pageUid)) {
							Logger2.debug("SyncService", "游客无需同步数据");
							return;
						}
						// 如果没有网络，则返回
						if (!NetworkUtils.isNetworkAvailable(context)) {
							return;
						}

						Logger2.info("SyncService", "接收到连网状态");

						boolean isDisconn = NetworkUtils.isDisconnected(context);
						if (isDisconn) {
							return;
						}

						if (NetworkUtils.isWifiConnected(context)) {
							uploadAnalysisData();
						}
						uploadCourseHistory();
						uploadStudyBehavior(isNewSync);
					}
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(connectivityReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			isNewSync = intent.getBooleanExtra("isNew", false);
		} catch (Exception e) {
			// 读取失败时保留原值
		}
		// First start: register the receiver and return without uploading anything.
		if (null == connectivityReceiver) {
			registerNetworkReceiver();
			return super.onStartCommand(intent, flags, startId);
		}

		// Later starts sync only for a logged-in user with a network; guests and offline states
		// return without uploading.
		String pageUid = PageExtra.getUid();
		if (ResponseUtil.isEmpty(pageUid)) {
			Logger2.debug("SyncService", "游客无需同步数据");
			return super.onStartCommand(intent, flags, startId);
		} else {
			if (!NetworkUtils.isNetworkAvailable(context)) {
				return super.onStartCommand(intent, flags, startId);
			}
		}
		// cmd names map first to type codes, and the type codes choose the uploaders. For example,
		// "STUDY_BEHAVIOR" maps to "4", which runs only the behavior upload.
		final String TYPE_DEFAULT = "0", COURSE = "1", STUDY_BEHAVIOR = "4", COURSE_STUDY_BEHAVIOR = "6";
		String cmd = intent.getStringExtra("cmd");
		// With no cmd, all three uploads run; analytics still check Wi-Fi themselves.
		if (ResponseUtil.isEmpty(cmd)) {
			Logger2.debug("SyncService", "同步开始");
			uploadCourseHistory();
			uploadStudyBehavior(isNewSync);
			uploadAnalysisData();
		} else {
			String cmdType = "-1";
			switch (cmd) {
				case "COURSE":
					cmdType = "1";
					break;
				case "BIG_DATA":
					cmdType = "0";
					break;
				case "EXAM":
					cmdType = "2";
					break;
				case "FAVORATE_QUESTION":
					cmdType = "3";
					break;
				case "STUDY_BEHAVIOR":
					cmdType = "4";
					break;
				case "COURSE_STUDY_BEHAVIOR":
					cmdType = "6";
					break;
				case "GONGJIAN":
					cmdType = "5";
					break;
				default:
					break;
			}
			// "EXAM", "FAVORATE_QUESTION" and "GONGJIAN" map to "2", "3" and "5", and unknown
			// names stay "-1"; none of these match a case, so nothing is uploaded.
			switch (cmdType) {
				case TYPE_DEFAULT:
					uploadAnalysisData();
					break;
				case COURSE:
					uploadCourseHistory();
					break;
				case COURSE_STUDY_BEHAVIOR:
					uploadCourseHistory();
					uploadStudyBehavior(isNewSync);
					break;
				case STUDY_BEHAVIOR:
					uploadStudyBehavior(isNewSync);
					break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
