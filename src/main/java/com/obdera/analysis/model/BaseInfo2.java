/*
 * Captures the app and device state once, when a session starts: the constructor draws a random
 * session id, asks DeviceUtils2 for each device value and stamps runtime with TimeUtil.now(). Only
 * uid can change later, through setUserId after login, so every other value describes the moment
 * of construction.
 */
package com.obdera.analysis.model;

import android.content.Context;
import android.os.Build;

import com.obdera.analysis.util.TimeUtil;
import com.obdera.frame.utils.DeviceUtils2;

import java.util.UUID;

/**
 * 会话基础信息: one app run. AnalysisAgent keeps the current one as its session, SessionDbService
 * stores it, and JsonUtil turns the stored ones into the phone/apprun upload.
 */
public class BaseInfo2 {
	/**
	 * Gson writes these fields by name when SessionDbService stores a session, so renaming one
	 * changes the stored JSON and older rows no longer fill it. Reading a row back does not run
	 * the constructor, so no device value is queried again.
	 */
	private String sessionId;
	private String appVersion;
	private String appKey;
	private String channel;
	private String platform;
	private String osVersion;
	private String sdkVersion;
	private String model;
	private String brand;
	private String deviceId;
	private String resolution;
	private String network;
	private String operator;
	private String runtime;
	/**
	 * Starts as an empty string, so a session stored before login carries "" rather than null.
	 */
	private String uid = "";

	public BaseInfo2(Context context, Environment2 environment) {
		// A random UUID, so each instance is a session of its own and SessionDbService keys its
		// row by it.
		sessionId = UUID.randomUUID().toString();
		// From Environment2, so ANDROID_MOBILE gives "1".
		platform = environment.getCode();
		appVersion = DeviceUtils2.getAppVersion(context);
		appKey = DeviceUtils2.getAppKey(context);
		channel = DeviceUtils2.getChannelId(context);
		osVersion = DeviceUtils2.getOsVersion(context);
		// The API level as text, so level 28 becomes "28".
		sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
		model = DeviceUtils2.getDeviceModel(context);
		brand = DeviceUtils2.getBrand(context);
		deviceId = DeviceUtils2.getDeviceId(context);
		resolution = DeviceUtils2.getResolution(context);
		network = DeviceUtils2.getNetworkType(context);
		operator = DeviceUtils2.getOperator(context);
		// A "yyyy-MM-dd HH:mm:ss" local time string taken at construction.
		runtime = TimeUtil.now();
	}

	public String getSessionId() { return sessionId; }
	public String getAppVersion() { return appVersion; }
	public String getAppKey() { return appKey; }
	public String getChannel() { return channel; }
	public String getPlatform() { return platform; }
	public String getOsVersion() { return osVersion; }
	/** The phone's system version, as the upload names it. */
	public String getVersion() { return osVersion; }
	public String getSdkVersion() { return sdkVersion; }
	public String getModel() { return model; }
	public String getBrand() { return brand; }
	public String getDeviceId() { return deviceId; }
	public String getResolution() { return resolution; }
	public String getNetwork() { return network; }
	public String getOperator() { return operator; }
	public String getRuntime() { return runtime; }
	public String getUid() { return uid; }
	public void setUserId(String uid) { this.uid = uid; }
}
