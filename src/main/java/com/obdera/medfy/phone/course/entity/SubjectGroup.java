/*
 * Holds one subject's id and name with the coursewares grouped under it. The list is stored and
 * returned as the same ArrayList object, so a caller that changes the returned list changes this
 * group.
 */
package com.obdera.medfy.phone.course.entity;

import java.util.List;

/**
 * A subject with its coursewares, one group of the "my courses" list.
 */
public class SubjectGroup {

	private String subjectId;
	private String subjectName;
	private java.util.ArrayList<CourseWare> cwares;

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public java.util.ArrayList<CourseWare> getCwares() {
		return cwares;
	}

	public void setCwares(java.util.ArrayList<CourseWare> cwares) {
		this.cwares = cwares;
	}
}
