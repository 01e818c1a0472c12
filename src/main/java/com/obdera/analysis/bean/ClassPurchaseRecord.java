/*
 * Holds one class purchase as strings, one field per column of USER_BUY_CLASS_INFO plus sessionId
 * and appVersion. Five fields each have two setters, a column-named one and a generic one that
 * writes the same field, so the later call replaces the earlier value; for example
 * setOperDate("a") then setTime("b") leaves operDate as "b".
 */
package com.obdera.analysis.bean;

/**
 * 购课记录: one row of USER_BUY_CLASS_INFO. The agent's setAction, setUid, setTime, setCreateTime
 * and setLocation store into the datatype, userid, operdate, paydate and latitude columns.
 */
public class ClassPurchaseRecord {
	private String dataType;
	private String userId;
	private String subjectId;
	private String courseId;
	private String payDate;
	private String operDate;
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
	public String getSubjectId() { return subjectId; }
	public void setSubjectId(String subjectId) { this.subjectId = subjectId; }
	public String getCourseId() { return courseId; }
	public void setCourseId(String courseId) { this.courseId = courseId; }
	public String getPayDate() { return payDate; }
	public void setPayDate(String payDate) { this.payDate = payDate; }
	/**
	 * Puts the creation time in payDate, while setTime puts the operation time in operDate, so the
	 * two times stay in separate columns.
	 */
	public void setCreateTime(String createTime) { this.payDate = createTime; }
	public String getOperDate() { return operDate; }
	public void setOperDate(String operDate) { this.operDate = operDate; }
	public void setTime(String time) { this.operDate = time; }
	public String getWebsite() { return website; }
	public void setWebsite(String website) { this.website = website; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	/**
	 * Stores the whole string in latitude; a value such as "31.2,121.5", in the form
	 * LocationStore.getLocation returns, would fill this one column.
	 */
	public void setLocation(String location) { this.latitude = location; }
	public String getAppKey() { return appKey; }
	public void setAppKey(String appKey) { this.appKey = appKey; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	/**
	 * USER_BUY_CLASS_INFO has no sessionid or appversion column, so neither this value nor
	 * appVersion has a column in the stored row.
	 */
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

	public void setUnguidAndId(String unguid, String _id) {
		this.unguid = unguid;
		this._id = _id;
	}
}
