/*
 * Holds the id of a device the user has logged in on.
 */
package com.obdera.frame.data;

import java.io.Serializable;

/**
 * 用户登录过的一台设备, 注销设备时以"select"传给LoginOutDeviceActivity
 */
public class DeviceRecord implements Serializable {

	/** 设备号(mid) */
	private String deviceId;

	public String getDeviceId() {
		return deviceId;
	}
}
