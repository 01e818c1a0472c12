/*
 * Serializable holder for a major and its subjects. Serializing an ExamInfo also serializes the
 * subjects list, so the list and every SubjectInfo in it must be serializable too.
 */
package com.obdera.medfy.phone.course.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A major (exam) with its subjects.
 */
public class ExamInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * sequence is an int and reads 0 when unset.
	 */
	private int sequence;
	private List<SubjectInfo> subjects;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public List<SubjectInfo> getSubjects() {
		return subjects;
	}

	public void setSubjects(List<SubjectInfo> subjects) {
		this.subjects = subjects;
	}
}
