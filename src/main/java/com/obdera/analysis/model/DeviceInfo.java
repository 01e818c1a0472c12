package com.obdera.analysis.model;

/**
 * 网站标识: the site an app belongs to (SyncService picks it from the configured domain). Its id
 * is stored in the deviceid column of every analysis record.
 */
public enum DeviceInfo {
	CHINAACC("1"), CHINALAWEDU("2"), CHINATAT("3"), CNEDU("4"), FOR68("5"), G12E("6"), JIANSHE99("7"),
	MED66("8"), ZIKAO("9"), ITAT("10");

	private final String deviceId;

	DeviceInfo(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
