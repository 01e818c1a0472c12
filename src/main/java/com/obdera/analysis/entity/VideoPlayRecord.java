/*
 * Holds one viewing-progress event as twelve strings with plain getters and setters and no checks.
 * VideoPlayInfoDbService binds the getters into its insert in this field order and fills a new
 * instance through the setters for each row queryAll reads.
 */
package com.obdera.analysis.entity;

/**
 * 看课进度记录: one row of VIDEO_PLAY_INFO (VideoPlayInfoDbService).
 */
public class VideoPlayRecord {
	private String sessionId;
	private String endTime;
	private String cwareId;
	private String action;
	private String appVersion;
	/**
	 * Kept as text like every other field, so nothing here checks that it holds a number.
	 */
	private String playLen;
	private String location;
	private String time;
	private String requestUrl;
	private String uid;
	private String videoId;
	private String deviceId;

	/**
	 * No accessor converts or validates; a null field goes into the insert as SQL NULL, and a NULL
	 * column comes back from the query as null.
	 */
	public String getSessionId() { return sessionId; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public String getCwareId() { return cwareId; }
	public void setCwareId(String cwareId) { this.cwareId = cwareId; }
	public String getAction() { return action; }
	public void setAction(String action) { this.action = action; }
	public String getAppVersion() { return appVersion; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
	public String getPlayLen() { return playLen; }
	public void setPlayLen(String playLen) { this.playLen = playLen; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getRequestUrl() { return requestUrl; }
	public void setRequestUrl(String requestUrl) { this.requestUrl = requestUrl; }
	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public String getVideoId() { return videoId; }
	public void setVideoId(String videoId) { this.videoId = videoId; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
}
