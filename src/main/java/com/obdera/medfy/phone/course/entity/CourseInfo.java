/*
 * Plain holder for one subject the user has, with its course, board and education ids. Every field
 * is a String set through its setter, and nothing is checked or derived here.
 */
package com.obdera.medfy.phone.course.entity;

/**
 * A subject the user has (bought or selected).
 */
public class CourseInfo {

	/**
	 * id is its own field, separate from subjectId and courseId.
	 */
	private String id;
	private String subjectId;
	private String subjectName;
	private String courseId;
	private String courseName;
	private String boardId;
	private String courseEduId;
	/**
	 * dispOrder is text, so comparing it as a String puts "10" before "9"; parse it first to order
	 * numerically.
	 */
	private String dispOrder;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getCourseEduId() {
		return courseEduId;
	}

	public void setCourseEduId(String courseEduId) {
		this.courseEduId = courseEduId;
	}

	public String getDispOrder() {
		return dispOrder;
	}

	public void setDispOrder(String dispOrder) {
		this.dispOrder = dispOrder;
	}
}
