/*
 * Holds one blocked login as strings: user, device, network, system, model and version details,
 * with one field per column of PREVENT_USER_INFO plus sessionId, channel, sdkVersion and extra.
 * Unlike the other records, its table does not use the shared column tail, has no website column,
 * and keeps appversion as a real column. The generic setters share fields with the column-named
 * ones, so the later call wins.
 */
package com.obdera.analysis.bean;

/**
 * 被阻止登录记录: one row of PREVENT_USER_INFO. The agent's setAction, setUid, setPlatform,
 * setOsVersion and setTime store into the datatype, userid, system, systemversion and operatedate
 * columns.
 */
public class PreventLoginRecord {
	private String dataType;
	private String userId;
	private String userName;
	private String appKey;
	private String netType;
	private String system;
	private String model;
	private String systemVersion;
	private String appVersion;
	private String operator;
	/**
	 * No generic alias fills latitude here, unlike setLocation in the other records; only
	 * setLatitude writes it.
	 */
	private String latitude;
	private String deviceId;
	private String operateDate;
	private String sessionId;
	private String channel;
	private String sdkVersion;
	private String extra;
	private String unguid;
	private String _id;

	public String getDataType() { return dataType; }
	public void setDataType(String dataType) { this.dataType = dataType; }
	public void setAction(String action) { this.dataType = action; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setUid(String uid) { this.userId = uid; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getAppKey() { return appKey; }
	public void setAppKey(String appKey) { this.appKey = appKey; }
	public String getNetType() { return netType; }
	public void setNetType(String netType) { this.netType = netType; }
	public String getSystem() { return system; }
	public void setSystem(String system) { this.system = system; }
	/**
	 * The platform name lands in system, and setOsVersion's value goes to systemVersion.
	 */
	public void setPlatform(String platform) { this.system = platform; }
	public String getModel() { return model; }
	public void setModel(String model) { this.model = model; }
	public String getSystemVersion() { return systemVersion; }
	public void setSystemVersion(String systemVersion) { this.systemVersion = systemVersion; }
	public void setOsVersion(String osVersion) { this.systemVersion = osVersion; }
	public String getAppVersion() { return appVersion; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
	public String getOperator() { return operator; }
	public void setOperator(String operator) { this.operator = operator; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public String getOperateDate() { return operateDate; }
	public void setOperateDate(String operateDate) { this.operateDate = operateDate; }
	/**
	 * The time goes to operateDate, which the table spells operatedate, not the operdate column
	 * used by the other record tables.
	 */
	public void setTime(String time) { this.operateDate = time; }
	/**
	 * PREVENT_USER_INFO has no sessionid, channel, sdkversion or extra column, so this value and
	 * the next three have no column.
	 */
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public void setChannel(String channel) { this.channel = channel; }
	public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
	public void setExtra(String extra) { this.extra = extra; }

	public void setUnguidAndId(String unguid, String _id) {
		this.unguid = unguid;
		this._id = _id;
	}
}
