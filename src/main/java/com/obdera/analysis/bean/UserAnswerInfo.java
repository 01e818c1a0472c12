/*
 * Holds one stored answer entry as strings, one field per column of USER_ANSWER_INFO. The class
 * has no getters, so its fields can only be filled, through these setters. floor and the chapter,
 * page and theme ids are all kept as text.
 */
package com.obdera.analysis.bean;

/**
 * 答疑记录: one row of USER_ANSWER_INFO, read back for the upload.
 */
public class UserAnswerInfo {
	private String dataType;
	private String userId;
	private String contentType;
	private String chapterId;
	private String pageId;
	private String themeId;
	private String siteCourseId;
	private String floor;
	private String operDate;
	private String website;
	private String latitude;
	private String appKey;
	private String deviceId;
	private String unguid;
	private String _id;

	public void setDataType(String dataType) { this.dataType = dataType; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	public void setChapterId(String chapterId) { this.chapterId = chapterId; }
	public void setPageId(String pageId) { this.pageId = pageId; }
	public void setThemeId(String themeId) { this.themeId = themeId; }
	public void setSiteCourseId(String siteCourseId) { this.siteCourseId = siteCourseId; }
	/**
	 * floor is text like every other value, so "10" sorts before "9" in any SQLite ordering on
	 * this column.
	 */
	public void setFloor(String floor) { this.floor = floor; }
	public void setOperDate(String operDate) { this.operDate = operDate; }
	public void setWebsite(String website) { this.website = website; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public void setAppKey(String appKey) { this.appKey = appKey; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

	/**
	 * Sets unguid and the autoincrement _id together; _id is what DatabaseHelper.delete matches to
	 * drop the row after it has been read.
	 */
	public void setUnguidAndId(String unguid, String _id) {
		this.unguid = unguid;
		this._id = _id;
	}
}
