/*
 * Carries one subject of a major as a serializable bean: its ids, display names, an order number
 * and a selection flag. Every value is set and read through plain accessors with no checks.
 */
package com.obdera.medfy.phone.course.entity;

import java.io.Serializable;

/**
 * A subject of a major.
 */
public class SubjectInfo implements java.io.Serializable {

	/**
	 * A fixed serial version means a serialized copy is matched to this class by this number
	 * rather than by a hash computed from its members.
	 */
	private static final long serialVersionUID = 1L;

	private String eduSubjectId;
	private String eduSubjectName;
	private String courseId;
	private String mobileTitle;
	private String boardId;
	/**
	 * This is the ordering number. MajorListRequest fills it from subjectSeqence, and optInt gives
	 * 0 when that key is missing.
	 */
	private int sequence;
	/**
	 * Starts false. MajorListRequest's parsing never sets it, so it changes only through
	 * setSelected.
	 */
	private boolean selected;

	public String getEduSubjectId() {
		return eduSubjectId;
	}

	public void setEduSubjectId(String eduSubjectId) {
		this.eduSubjectId = eduSubjectId;
	}

	public String getEduSubjectName() {
		return eduSubjectName;
	}

	public void setEduSubjectName(String eduSubjectName) {
		this.eduSubjectName = eduSubjectName;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getMobileTitle() {
		return mobileTitle;
	}

	public void setMobileTitle(String mobileTitle) {
		this.mobileTitle = mobileTitle;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
