/*
 * Holds one start-of-viewing event as thirteen strings with plain getters and setters and no
 * checks. VideoInfoDbService binds the getters into its insert in this field order and fills a new
 * instance through the setters for each row queryAll reads.
 */
package com.obdera.analysis.entity;

/**
 * 开始看课记录: one row of VIDEO_INFO (VideoInfoDbService).
 */
public class VideoRecord {
	private String sessionId;
	private String beginTime;
	private String cwareId;
	private String action;
	private String appVersion;
	/**
	 * Text like every other field, so nothing here limits it to a yes or no value.
	 */
	private String isCharge;
	private String location;
	private String time;
	private String requestUrl;
	private String protocol;
	private String uid;
	private String videoId;
	private String deviceId;

	/**
	 * Accessors copy values as they are; a null field is stored as SQL NULL and a NULL column is
	 * read back as null.
	 */
	public String getSessionId() { return sessionId; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public String getBeginTime() { return beginTime; }
	public void setBeginTime(String beginTime) { this.beginTime = beginTime; }
	public String getCwareId() { return cwareId; }
	public void setCwareId(String cwareId) { this.cwareId = cwareId; }
	public String getAction() { return action; }
	public void setAction(String action) { this.action = action; }
	public String getAppVersion() { return appVersion; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
	public String getIsCharge() { return isCharge; }
	public void setIsCharge(String isCharge) { this.isCharge = isCharge; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getRequestUrl() { return requestUrl; }
	public void setRequestUrl(String requestUrl) { this.requestUrl = requestUrl; }
	public String getProtocol() { return protocol; }
	public void setProtocol(String protocol) { this.protocol = protocol; }
	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public String getVideoId() { return videoId; }
	public void setVideoId(String videoId) { this.videoId = videoId; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
}
