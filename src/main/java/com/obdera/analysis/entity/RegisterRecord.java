/*
 * Holds one registration event as nine strings with plain getters and setters and no checks.
 * UserRegisterDbService copies the getters into its insert in field order and fills a new instance
 * through the setters for each row that queryAll reads.
 */
package com.obdera.analysis.entity;

/**
 * 用户注册记录: one row of USER_REGISTER_INFO (UserRegisterDbService).
 */
public class RegisterRecord {
	private String sessionId;
	private String action;
	private String appVersion;
	private String location;
	private String channel;
	private String time;
	private String uid;
	private String userName;
	private String deviceId;

	/**
	 * Values pass through unchanged; a field left null is bound as SQL NULL when the record is
	 * inserted.
	 */
	public String getSessionId() { return sessionId; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public String getAction() { return action; }
	public void setAction(String action) { this.action = action; }
	public String getAppVersion() { return appVersion; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getChannel() { return channel; }
	public void setChannel(String channel) { this.channel = channel; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
}
