/*
 * Stores and reads a user's subjects across four tables: bought subjects in course, the course
 * each subject belongs to in course_relation, course times in course_time, and exam subjects with
 * a selection flag in user_subject. getSubjects and getCourseTime go through course_relation to
 * reach the course ID, and getExams rebuilds exams from the flat user_subject rows. Inserts into
 * course and course_time skip any duplicate check, so saving a list twice without deleteCourses,
 * deleteTimes or clearCourses in between leaves repeated rows. course_relation and user_subject
 * use update-then-insert instead. isFree and getExpireTime take the user from PageExtra rather
 * than from a parameter.
 */
package com.obdera.medfy.phone.course.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.frame.db.DatabaseHelper;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.course.entity.CourseInfo;
import com.obdera.medfy.phone.course.entity.ExamInfo;
import com.obdera.medfy.phone.course.entity.SubjectInfo;
import com.obdera.medfy.phone.course.task.CourseListParser;
import com.obdera.medfy.phone.personal.util.CacheUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户的科目: 已购科目(course)及其课程ID(course_relation), 课程时间(course_time),
 * 用户考试科目及是否选中(user_subject)
 */
public class CourseTimeHelper {

	/**
	 * 科目与课程的对应
	 */
	public static void saveRelation(String subjectId, String courseId, String uid) {
		String[] args = {subjectId, uid};
		ContentValues v = new ContentValues();
		v.put("subjectId", subjectId);
		v.put("courseId", courseId);
		v.put("uid", uid);
		// Keeps one row per subject and user, so a later call replaces the course ID.
		if (DatabaseHelper.getInstance().update("course_relation", v, "subjectId = ? and uid = ?",
				args) <= 0) {
			DatabaseHelper.getInstance().insert("course_relation", null, v);
		}
	}

	/**
	 * 保存用户已购科目
	 */
	public static void saveCourse(String uid, CourseInfo course) {
		ContentValues v = new ContentValues();
		v.put("uid", uid);
		v.put("subjectId", course.getSubjectId());
		v.put("subjectName", course.getSubjectName());
		v.put("boardId", course.getBoardId());
		v.put("courseEduId", course.getCourseEduId());
		v.put("dispOrder", course.getDispOrder());
		// Plain insert: saving the same subject twice without deleteCourses in between gives two
		// rows, and getSubjects then lists the subject twice.
		DatabaseHelper.getInstance().insert("course", null, v);
	}

	public static void deleteCourses(String uid) {
		DatabaseHelper.getInstance().execSQL("delete from course where uid = ?", new Object[] {uid});
	}

	/**
	 * 用户已购科目, 名称为空的不列出
	 */
	public static List<CourseInfo> getSubjects(String uid) {
		List<CourseInfo> courses = new ArrayList<CourseInfo>();
		// Names that are null, empty or the text "null" are skipped. Rows come back in insertion
		// order, and the course ID comes from course_relation; it is null when no relation is
		// stored.
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select c.subjectId, c.subjectName, c.boardId, c.courseEduId, c.dispOrder,"
						+ " (select r.courseId from course_relation as r where r.subjectId = c.subjectId and r.uid = c.uid)"
						+ " from course as c where c.uid = ? and c.subjectName is not null"
						+ " and c.subjectName <> '' and c.subjectName <> 'null' order by c.rowid",
				new String[] {uid});
		while (cursor.moveToNext()) {
			CourseInfo course = new CourseInfo();
			// Both id and subjectId take the subject ID.
			course.setId(cursor.getString(0));
			course.setSubjectId(cursor.getString(0));
			course.setSubjectName(cursor.getString(1));
			course.setBoardId(cursor.getString(2));
			course.setCourseEduId(cursor.getString(3));
			course.setDispOrder(cursor.getString(4));
			course.setCourseId(cursor.getString(5));
			courses.add(course);
		}
		cursor.close();
		return courses;
	}

	/**
	 * 当前用户上次取到的科目列表(CourseListParser缓存的原文), 解析后重新存入本地
	 */
	public static List<CourseInfo> getCachedSubjects(String uid) {
		return CourseListParser.parseAndStoreCourses(null, null, CacheUtil.read(""));
	}

	/**
	 * 当前用户未购买该科目, 只能试听
	 */
	public static boolean isFree(String subjectId) {
		// Uses the current user from PageExtra.getUid(); a subject with no course row for that
		// user counts as free.
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select 1 from course where subjectId = ? and uid = ?",
				new String[] {subjectId, PageExtra.getUid()});
		boolean bought = cursor.getCount() > 0;
		cursor.close();
		return !bought;
	}

	/**
	 * 用户已购科目所属课程有课程时间
	 */
	public static boolean isTimeList(String subjectId, String uid) {
		// False both when no time is stored and when the stored time is empty.
		return !TextUtils.isEmpty(getCourseTime(subjectId, uid));
	}

	/**
	 * 用户已购科目的课程(course_relation)的课程时间, 没有时为null
	 */
	public static String getCourseTime(String subjectId, String uid) {
		String time = null;
		// A subject reaches its course through course_relation. When several course_time rows
		// match, the first row returned is used.
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select time from course_time where courseId in"
						+ " (select courseId from course_relation where subjectId = ? and uid = ?)",
				new String[] {subjectId, uid});
		if (cursor.moveToFirst()) {
			time = cursor.getString(0);
		}
		cursor.close();
		return time;
	}

	/**
	 * 课程的到期时间: 该课程下用户课件最晚的听课期限
	 */
	public static String getExpireTime(String courseId, String boardId) {
		String time = null;
		// max() always returns one row, holding null when the user has no cware in this course.
		// enddate is text, so the maximum follows string order, which gives the latest date only
		// when dates are written year first with fixed widths.
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select max(enddate) from course_user_cware where courseid = ? and uid = ?",
				new String[] {courseId, PageExtra.getUid()});
		if (cursor.moveToFirst()) {
			time = cursor.getString(0);
		}
		cursor.close();
		return time;
	}

	public static void saveCourse(String courseId, String time) {
		ContentValues v = new ContentValues();
		v.put("courseId", courseId);
		v.put("time", time);
		// Inserts without checking, so deleteTimes has to run first to replace a course's times
		// rather than add to them.
		DatabaseHelper.getInstance().insert("course_time", null, v);
	}

	public static void deleteTimes(String courseId) {
		DatabaseHelper.getInstance().execSQL("delete from course_time where courseId = ?",
				new Object[] {courseId});
	}

	public static void clearCourses() {
		// Removes the times of every course, not just one.
		DatabaseHelper.getInstance().execSQL("delete from course_time", new Object[0]);
	}

	/**
	 * 保存用户考试的科目及是否选中
	 */
	public static void saveSubject(ExamInfo exam, SubjectInfo subject, String uid) {
		ContentValues v = new ContentValues();
		v.put("uid", uid);
		v.put("subjectId", subject.getEduSubjectId());
		v.put("subjectName", subject.getEduSubjectName());
		v.put("courseId", subject.getCourseId());
		v.put("boardId", subject.getBoardId());
		v.put("mobileTitle", subject.getMobileTitle());
		v.put("sequence", subject.getSequence());
		v.put("majorId", exam.getId());
		v.put("majorName", exam.getName());
		v.put("majorSequence", exam.getSequence());
		v.put("selected", subject.isSelected() ? 1 : 0);
		// Writes the full row, including the major fields that getExams groups by.
		upsertSubject(v, subject.getEduSubjectId(), uid);
	}

	public static void saveSubject(String subjectId, String uid, boolean selected) {
		ContentValues v = new ContentValues();
		v.put("uid", uid);
		v.put("subjectId", subjectId);
		v.put("selected", selected ? 1 : 0);
		// Writes only uid, subjectId and selected. On an existing row the other columns keep their
		// values. A newly inserted row has no majorId, so getExams leaves it out, while
		// getSelectedSubjects and isSubjectSelected still see it.
		upsertSubject(v, subjectId, uid);
	}

	private static void upsertSubject(ContentValues v, String subjectId, String uid) {
		// The update changes every matching row; the insert runs only when none matched.
		if (DatabaseHelper.getInstance().update("user_subject", v, "subjectId = ? and uid = ?",
				new String[] {subjectId, uid}) <= 0) {
			DatabaseHelper.getInstance().insert("user_subject", null, v);
		}
	}

	public static boolean isSubjectSelected(String subjectId, String uid) {
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select 1 from user_subject where subjectId = ? and uid = ? and selected = 1",
				new String[] {subjectId, uid});
		boolean selected = cursor.getCount() > 0;
		cursor.close();
		return selected;
	}

	/**
	 * 用户选中的科目ID
	 */
	public static List<String> getSelectedSubjects(String uid) {
		List<String> ids = new ArrayList<String>();
		// Rows come in insertion order (rowid); subjects whose selected is 0 or null are excluded.
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select subjectId from user_subject where uid = ? and selected = 1 order by rowid",
				new String[] {uid});
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		return ids;
	}

	/**
	 * 用户的考试(专业)及其科目
	 */
	public static List<ExamInfo> getExams(String uid) {
		Map<String, ExamInfo> exams = new LinkedHashMap<String, ExamInfo>();
		// Rows without majorId are dropped. Sorting by majorSequence and then sequence puts each
		// exam's subjects in order. The map keeps exams in first-seen order and takes each exam's
		// name and sequence from its first row.
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select majorId, majorName, majorSequence, subjectId, subjectName, courseId,"
						+ " boardId, mobileTitle, sequence, selected from user_subject"
						+ " where uid = ? and majorId is not null order by majorSequence, sequence",
				new String[] {uid});
		while (cursor.moveToNext()) {
			String majorId = cursor.getString(0);
			ExamInfo exam = exams.get(majorId);
			if (exam == null) {
				exam = new ExamInfo();
				exam.setId(majorId);
				exam.setName(cursor.getString(1));
				exam.setSequence(cursor.getInt(2));
				exam.setSubjects(new ArrayList<SubjectInfo>());
				exams.put(majorId, exam);
			}
			SubjectInfo subject = new SubjectInfo();
			subject.setEduSubjectId(cursor.getString(3));
			subject.setEduSubjectName(cursor.getString(4));
			subject.setCourseId(cursor.getString(5));
			subject.setBoardId(cursor.getString(6));
			subject.setMobileTitle(cursor.getString(7));
			subject.setSequence(cursor.getInt(8));
			// Only 1 counts as selected; any other value reads as false.
			subject.setSelected(cursor.getInt(9) == 1);
			exam.getSubjects().add(subject);
		}
		cursor.close();
		return new ArrayList<ExamInfo>(exams.values());
	}
}
