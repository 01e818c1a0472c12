/*
 * Keeps the catalogue of majors (exams) and their subjects: major rows, subject rows and the
 * subject_major links between them. Saves use update-then-insert keyed by majorId or subjectId,
 * and saveSubjectMajor links a subject to a major. getMajors then rebuilds each major with its
 * linked subjects through a join. These tables carry no user column.
 */
package com.obdera.medfy.phone.course.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.frame.db.DatabaseHelper;
import com.obdera.medfy.phone.course.entity.ExamInfo;
import com.obdera.medfy.phone.course.entity.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业(major)、科目(subject)及其对应(subject_major)
 */
public class MajorDao {

	public static void clearMajors() {
		// The subject table is left as it is, but with the links gone its rows show up in
		// getMajors again only after saveSubjectMajor links them.
		DatabaseHelper.getInstance().execSQL("delete from major", new Object[0]);
		DatabaseHelper.getInstance().execSQL("delete from subject_major", new Object[0]);
	}

	public static void saveMajor(ExamInfo major) {
		ContentValues v = new ContentValues();
		v.put("majorId", major.getId());
		v.put("majorName", major.getName());
		v.put("sequence", major.getSequence());
		// Upsert by majorId, keeping one row per major.
		if (DatabaseHelper.getInstance().update("major", v, "majorId = ?",
				new String[] {major.getId()}) <= 0) {
			DatabaseHelper.getInstance().insert("major", null, v);
		}
	}

	/**
	 * 删除专业下的科目及对应
	 */
	public static void deleteSubjects(String majorId) {
		// Subjects are deleted first because the lookup goes through subject_major; deleting the
		// links first would leave nothing to match. A subject that is also linked to other majors
		// is removed from subject for them too.
		DatabaseHelper.getInstance().execSQL("delete from subject where subjectId in"
				+ " (select subjectId from subject_major where majorId = ?)", new Object[] {majorId});
		DatabaseHelper.getInstance().execSQL("delete from subject_major where majorId = ?",
				new Object[] {majorId});
	}

	public static void saveSubject(SubjectInfo subject) {
		ContentValues v = new ContentValues();
		v.put("subjectId", subject.getEduSubjectId());
		v.put("subjectName", subject.getEduSubjectName());
		v.put("courseId", subject.getCourseId());
		v.put("boardId", subject.getBoardId());
		v.put("mobileTitle", subject.getMobileTitle());
		v.put("sequence", subject.getSequence());
		if (DatabaseHelper.getInstance().update("subject", v, "subjectId = ?",
				new String[] {subject.getEduSubjectId()}) <= 0) {
			DatabaseHelper.getInstance().insert("subject", null, v);
		}
	}

	public static void saveSubjectMajor(String subjectId, String majorId) {
		// Deleting the pair first keeps at most one link per subject and major, however often this
		// is called.
		DatabaseHelper.getInstance().execSQL("delete from subject_major where subjectId = ? and majorId = ?",
				new Object[] {subjectId, majorId});
		DatabaseHelper.getInstance().execSQL("insert into subject_major (subjectId, majorId) values (?, ?)",
				new Object[] {subjectId, majorId});
	}

	/**
	 * 本地的专业, 各带其科目, 按顺序排列
	 */
	public static List<ExamInfo> getMajors() {
		List<ExamInfo> majors = new ArrayList<ExamInfo>();
		// Ordered by sequence, with ties in insertion order; each major runs its own subject
		// query.
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select majorId, majorName, sequence from major order by sequence, rowid", null);
		while (cursor.moveToNext()) {
			ExamInfo major = new ExamInfo();
			major.setId(cursor.getString(0));
			major.setName(cursor.getString(1));
			major.setSequence(cursor.getInt(2));
			major.setSubjects(getSubjects(major.getId()));
			majors.add(major);
		}
		cursor.close();
		return majors;
	}

	private static List<SubjectInfo> getSubjects(String majorId) {
		List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();
		// The inner join drops subjects with no link to this major, and links that have no subject
		// row.
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select s.subjectId, s.subjectName, s.courseId, s.boardId, s.mobileTitle, s.sequence"
						+ " from subject as s inner join subject_major as m on s.subjectId = m.subjectId"
						+ " where m.majorId = ? order by s.sequence, s.rowid", new String[] {majorId});
		while (cursor.moveToNext()) {
			SubjectInfo subject = new SubjectInfo();
			subject.setEduSubjectId(cursor.getString(0));
			subject.setEduSubjectName(cursor.getString(1));
			subject.setCourseId(cursor.getString(2));
			subject.setBoardId(cursor.getString(3));
			subject.setMobileTitle(cursor.getString(4));
			subject.setSequence(cursor.getInt(5));
			subjects.add(subject);
		}
		cursor.close();
		return subjects;
	}
}
