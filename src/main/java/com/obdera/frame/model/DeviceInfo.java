/*
 * Builds one log line with the brand, model, OS version, resolution, device ID and network type,
 * each read through DeviceUtils2.
 */
package com.obdera.frame.model;

import android.content.Context;

import com.obdera.frame.utils.DeviceUtils2;

/**
 * 设备信息, 用于日志
 */
public class DeviceInfo {

	public static String getInfo(Context context) {
		return "设备信息: 品牌=" + DeviceUtils2.getBrand(context) + ", 型号="
				+ DeviceUtils2.getDeviceModel(context) + ", 系统="
				+ DeviceUtils2.getOsVersion(context) + ", 分辨率="
				+ DeviceUtils2.getResolution(context) + ", 设备ID="
				+ DeviceUtils2.getDeviceId(context) + ", 网络="
				+ DeviceUtils2.getNetworkType(context);
	}
}
