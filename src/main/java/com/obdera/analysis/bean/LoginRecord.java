/*
 * Holds one login event as strings, one field per column of USER_LOGIN_INFO plus sessionId and
 * appVersion. Each generic setter writes the same field as a column-named setter, so the later of
 * the two calls decides what is kept.
 */
package com.obdera.analysis.bean;

/**
 * 用户登录记录: one row of USER_LOGIN_INFO. AnalysisAgent fills it through setAction, setUid,
 * setTime and setLocation, which store into the columns the DB service reads.
 */
public class LoginRecord {
	private String dataType;
	private String userId;
	private String userName;
	private String loginDate;
	private String website;
	private String latitude;
	private String appKey;
	private String deviceId;
	private String sessionId;
	private String appVersion;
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
	public String getLoginDate() { return loginDate; }
	public void setLoginDate(String loginDate) { this.loginDate = loginDate; }
	/**
	 * The login time goes into loginDate. USER_LOGIN_INFO has no operdate column, so this is the
	 * table's one time column.
	 */
	public void setTime(String time) { this.loginDate = time; }
	public String getWebsite() { return website; }
	public void setWebsite(String website) { this.website = website; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	/**
	 * The whole location string goes into latitude; "31.2,121.5" is stored as one value.
	 */
	public void setLocation(String location) { this.latitude = location; }
	public String getAppKey() { return appKey; }
	public void setAppKey(String appKey) { this.appKey = appKey; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	/**
	 * USER_LOGIN_INFO has no sessionid or appversion column for this value or for appVersion.
	 */
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

	public void setUnguidAndId(String unguid, String _id) {
		this.unguid = unguid;
		this._id = _id;
	}
}
