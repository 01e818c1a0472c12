/*
 * Writes study_record through DatabaseHelper: clearRecords empties the table, deleteRecords
 * removes one subject's rows, and saveRecord appends a subject-course pair without checking for an
 * existing one.
 */
package com.obdera.medfy.phone.course.db;

import com.obdera.frame.db.DatabaseHelper;

/**
 * 用户考试科目的学习记录(study_record): 科目与其课程
 */
public class StudyRecordDao {

	public static void clearRecords() {
		DatabaseHelper.getInstance().execSQL("delete from study_record", new Object[0]);
	}

	public static void deleteRecords(String subjectId) {
		DatabaseHelper.getInstance().execSQL("delete from study_record where subjectId = ?",
				new Object[] {subjectId});
	}

	public static void saveRecord(String subjectId, String courseId) {
		DatabaseHelper.getInstance().execSQL(
				"insert into study_record (subjectId, courseId) values (?, ?)",
				new Object[] {subjectId, courseId});
	}
}
