/*
 * Holds one player operation as strings: the operation type, the times before and after it, the
 * speed, the effect and the picture values, with one field per column of OPERAT_INFO plus
 * sessionId and appVersion. Each generic setter writes the field of a column-named setter, so the
 * later call of a pair wins. Here setExtra1 and setExtra2 also overwrite contrast and saturation,
 * so a caller that uses both forms must make the call it wants kept last.
 */
package com.obdera.analysis.bean;

/**
 * 播放操作记录: one row of OPERAT_INFO. The agent's setAction, setUid, setTime and setLocation
 * store into the datatype, userid, operdate and latitude columns, and its two extra values into
 * the contrast and saturation columns.
 */
public class OperatInfo {
	private String dataType;
	private String userId;
	private String cwareId;
	private String videoId;
	private String operateType;
	/**
	 * OPERAT_INFO spells this column Beforetime; SQLite matches column names without regard to
	 * case, so beforetime finds it.
	 */
	private String beforeTime;
	private String afterTime;
	private String speedNum;
	private String effect;
	private String lighter;
	private String contrast;
	private String saturation;
	/**
	 * The OPERAT_INFO column is spelled requestutl, and any name-based mapping must match that
	 * spelling.
	 */
	private String requestUrl;
	private String website;
	private String operDate;
	private String latitude;
	private String appKey;
	private String deviceId;
	private String sessionId;
	private String appVersion;
	private String unguid;
	/**
	 * The row's autoincrement key in OPERAT_INFO, set together with unguid through setUnguidAndId.
	 */
	private String _id;

	public String getDataType() { return dataType; }
	public void setDataType(String dataType) { this.dataType = dataType; }
	public void setAction(String action) { this.dataType = action; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setUid(String uid) { this.userId = uid; }
	public String getCwareId() { return cwareId; }
	public void setCwareId(String cwareId) { this.cwareId = cwareId; }
	public String getVideoId() { return videoId; }
	public void setVideoId(String videoId) { this.videoId = videoId; }
	public String getOperateType() { return operateType; }
	public void setOperateType(String operateType) { this.operateType = operateType; }
	public String getBeforeTime() { return beforeTime; }
	public void setBeforeTime(String beforeTime) { this.beforeTime = beforeTime; }
	public String getAfterTime() { return afterTime; }
	public void setAfterTime(String afterTime) { this.afterTime = afterTime; }
	public String getSpeedNum() { return speedNum; }
	public void setSpeedNum(String speedNum) { this.speedNum = speedNum; }
	public String getEffect() { return effect; }
	public void setEffect(String effect) { this.effect = effect; }
	public String getLighter() { return lighter; }
	public void setLighter(String lighter) { this.lighter = lighter; }
	public String getContrast() { return contrast; }
	public void setContrast(String contrast) { this.contrast = contrast; }
	/**
	 * The first extra value reuses the contrast column: after setExtra1("x"), getContrast()
	 * returns "x", replacing any contrast set before.
	 */
	public void setExtra1(String extra1) { this.contrast = extra1; }
	public String getSaturation() { return saturation; }
	public void setSaturation(String saturation) { this.saturation = saturation; }
	/**
	 * The second extra value works the same way and replaces saturation.
	 */
	public void setExtra2(String extra2) { this.saturation = extra2; }
	public String getRequestUrl() { return requestUrl; }
	public void setRequestUrl(String requestUrl) { this.requestUrl = requestUrl; }
	public String getWebsite() { return website; }
	public void setWebsite(String website) { this.website = website; }
	public String getOperDate() { return operDate; }
	public void setOperDate(String operDate) { this.operDate = operDate; }
	public void setTime(String time) { this.operDate = time; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public void setLocation(String location) { this.latitude = location; }
	public String getAppKey() { return appKey; }
	public void setAppKey(String appKey) { this.appKey = appKey; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	/**
	 * OPERAT_INFO has no sessionid or appversion column for this value or for appVersion.
	 */
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

	public void setUnguidAndId(String unguid, String _id) {
		this.unguid = unguid;
		this._id = _id;
	}
}
