/*
 * Mutable holder for one listening-history entry: user, courseware and video ids, display names,
 * the position to resume at, and progress against total time. Nothing is computed here;
 * getWatchTime only exposes updateTime under a second name.
 */
package com.obdera.medfy.phone.course.entity;

/**
 * One entry of the listening history.
 */
public class CourseItem {

	private String uid;
	private String cwareId;
	private String videoId;
	/**
	 * cwId and cwareId are kept apart, as they are in CourseWare.
	 */
	private String cwId;
	private String subjectId;
	/**
	 * Kept as a String; parsing it into a position is left to callers.
	 */
	private String nextBeginTime;
	private String updateTime;
	private String cwareName;
	private String cwareUrl;
	private String courseName;
	private String subjectName;
	private String videoName;
	/**
	 * progress and totalTime are plain ints with no range check, so a caller computing a
	 * percentage must guard against a totalTime of 0.
	 */
	private int progress;
	private int totalTime;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getCwId() {
		return cwId;
	}

	public void setCwId(String cwId) {
		this.cwId = cwId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getNextBeginTime() {
		return nextBeginTime;
	}

	public void setNextBeginTime(String nextBeginTime) {
		this.nextBeginTime = nextBeginTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCwareName() {
		return cwareName;
	}

	public void setCwareName(String cwareName) {
		this.cwareName = cwareName;
	}

	public String getCwareUrl() {
		return cwareUrl;
	}

	public void setCwareUrl(String cwareUrl) {
		this.cwareUrl = cwareUrl;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	/** When it was last watched: the update time. */
	public String getWatchTime() {
		// There is no watchTime field, so setUpdateTime changes what this returns.
		return updateTime;
	}
}
