package com.obdera.medfy.phone.course.entity;

/**
 * The user's study figures: questions this week, hours this week and in all.
 */
public class StudyState {

	public String weekQuesCount;
	public String weekStudyTime;
	public String totalStudyTime;
}
