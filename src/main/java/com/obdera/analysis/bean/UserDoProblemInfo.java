/*
 * Holds one stored practice event as strings: course, paper, point, unit, question and fav ids
 * plus the exam and operation dates. There is one field per column of USER_DO_PROBLEM_INFO, and
 * the fields are filled only through these setters.
 */
package com.obdera.analysis.bean;

/**
 * 做题记录: one row of USER_DO_PROBLEM_INFO, read back for the upload.
 */
public class UserDoProblemInfo {
	private String dataType;
	private String userId;
	private String courseId;
	private String paperId;
	private String pointId;
	private String unitId;
	private String questionId;
	private String favId;
	private String examDate;
	private String operDate;
	private String website;
	private String latitude;
	private String appKey;
	private String deviceId;
	private String unguid;
	private String _id;

	public void setDataType(String dataType) { this.dataType = dataType; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setCourseId(String courseId) { this.courseId = courseId; }
	public void setPaperId(String paperId) { this.paperId = paperId; }
	public void setPointId(String pointId) { this.pointId = pointId; }
	public void setUnitId(String unitId) { this.unitId = unitId; }
	public void setQuestionId(String questionId) { this.questionId = questionId; }
	public void setFavId(String favId) { this.favId = favId; }
	/**
	 * examDate and operDate are separate columns, so the exam time and the time of the stored
	 * operation can differ.
	 */
	public void setExamDate(String examDate) { this.examDate = examDate; }
	public void setOperDate(String operDate) { this.operDate = operDate; }
	public void setWebsite(String website) { this.website = website; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public void setAppKey(String appKey) { this.appKey = appKey; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

	/**
	 * Sets unguid and the row's _id at once; DatabaseHelper.delete removes the row by that _id.
	 */
	public void setUnguidAndId(String unguid, String _id) {
		this.unguid = unguid;
		this._id = _id;
	}
}
