/*
 * Serializable bean for one courseware, filled field by field and passed around whole. cwareId
 * backs both getId/setId and getCwareId/setCwareId. getSpecialFlagDate reads the endDate set by
 * setEndDate, so each of these pairs gives two names for one value. The int fields and progress
 * read 0 until set, and the Strings read null.
 */
package com.obdera.medfy.phone.course.entity;

import java.io.Serializable;

/**
 * A courseware (a class of a subject) as the lists, the store and the server know it.
 */
public class CourseWare implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form readable after compatible edits; changing
	 * it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String cid;
	private String cwId;
	/**
	 * Shared by getId/setId and getCwareId/setCwareId; whichever setter runs last wins.
	 */
	private String cwareId;
	private String cwareName;
	private String cwareUrl;
	private String cwareImg;
	private String cwareTitle;
	private String cwClassName;
	private String cwareClassId;
	private String boardId;
	private String siteCourseId;
	private String updateTime;
	private String mobileOpen;
	private String cYearName;
	private String courseOpenExplain;
	private String courseOpenState;
	private String prompt;
	private String openTime;
	private String mobileTitle;
	private String homeShowYear;
	private String teacherName;
	private String teacherIconUrl;
	private String buyTime;
	private String mediaType;
	/**
	 * downloadOpen, specialFlag, isMobileClass and classOrder are ints, so an unset value reads as
	 * 0, not null.
	 */
	private int downloadOpen;
	private String endDate;
	private int specialFlag;
	private int isMobileClass;
	private int classOrder;
	/**
	 * progress is a double with no range enforced here.
	 */
	private double progress;

	/** The store's _id: the cware id. */
	public String getId() {
		return cwareId;
	}

	/**
	 * Writes cwareId, so it replaces any value from setCwareId.
	 */
	public void setId(String id) {
		this.cwareId = id;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCwId() {
		return cwId;
	}

	public void setCwId(String cwId) {
		this.cwId = cwId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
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

	public String getCwareImg() {
		return cwareImg;
	}

	public void setCwareImg(String cwareImg) {
		this.cwareImg = cwareImg;
	}

	public String getCwareTitle() {
		return cwareTitle;
	}

	public void setCwareTitle(String cwareTitle) {
		this.cwareTitle = cwareTitle;
	}

	public String getCwClassName() {
		return cwClassName;
	}

	public void setCwClassName(String cwClassName) {
		this.cwClassName = cwClassName;
	}

	public String getCwareClassId() {
		return cwareClassId;
	}

	public void setCwareClassId(String cwareClassId) {
		this.cwareClassId = cwareClassId;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getSiteCourseId() {
		return siteCourseId;
	}

	public void setSiteCourseId(String siteCourseId) {
		this.siteCourseId = siteCourseId;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getMobileOpen() {
		return mobileOpen;
	}

	public void setMobileOpen(String mobileOpen) {
		this.mobileOpen = mobileOpen;
	}

	public String getCYearName() {
		return cYearName;
	}

	public void setCYearName(String cYearName) {
		this.cYearName = cYearName;
	}

	public String getCourseOpenExplain() {
		return courseOpenExplain;
	}

	public void setCourseOpenExplain(String courseOpenExplain) {
		this.courseOpenExplain = courseOpenExplain;
	}

	public String getCourseOpenState() {
		return courseOpenState;
	}

	public void setCourseOpenState(String courseOpenState) {
		this.courseOpenState = courseOpenState;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getMobileTitle() {
		return mobileTitle;
	}

	public void setMobileTitle(String mobileTitle) {
		this.mobileTitle = mobileTitle;
	}

	public String getHomeShowYear() {
		return homeShowYear;
	}

	public void setHomeShowYear(String homeShowYear) {
		this.homeShowYear = homeShowYear;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTeacherIconUrl() {
		return teacherIconUrl;
	}

	public String getBuyTime() {
		return buyTime;
	}

	/**
	 * Returns endDate; there is no separate special-flag date field.
	 */
	public String getSpecialFlagDate() {
		return endDate;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setDownloadOpen(int downloadOpen) {
		this.downloadOpen = downloadOpen;
	}

	/**
	 * This is the only setter for the value getSpecialFlagDate returns.
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getSpecialFlag() {
		return specialFlag;
	}

	public void setSpecialFlag(int specialFlag) {
		this.specialFlag = specialFlag;
	}

	public int getIsMobileClass() {
		return isMobileClass;
	}

	public void setIsMobileClass(int isMobileClass) {
		this.isMobileClass = isMobileClass;
	}

	public int getClassOrder() {
		return classOrder;
	}

	public void setClassOrder(int classOrder) {
		this.classOrder = classOrder;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}
}
