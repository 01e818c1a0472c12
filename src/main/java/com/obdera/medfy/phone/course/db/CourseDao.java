/*
 * Keeps each user's playback position per video in course_history and moves it between the device
 * and the server. Local playback goes through addVideo and saveProgress, which write rows with
 * synced 0. getHistoryList collects those rows, toHistoryJson turns them into the upload body, and
 * clearHistory sets them to 1 once the upload has gone through. Records fetched from the server go
 * through saveHistory, which inserts or updates only rows that are not waiting for upload. The
 * display reads (getHistoryCourses, findCourse) join the history with the cware, video and course
 * tables.
 */
package com.obdera.medfy.phone.course.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.utils.DateUtils;
import com.obdera.medfy.phone.course.entity.CourseInfo;
import com.obdera.medfy.phone.course.entity.CourseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听课记录(course_history): 每个用户每个视频一行, 记下次开始播放的位置.
 * 本地播放写入的行synced为0, 上传成功或从服务器取回的行为1.
 */
public class CourseDao {

	/**
	 * 保存服务器返回的听课记录. 本地还未上传的同一视频记录不被覆盖
	 */
	public static void saveHistory(CourseItem item) {
		ContentValues v = new ContentValues();
		v.put("uid", item.getUid());
		v.put("cwareId", item.getCwareId());
		v.put("videoId", item.getVideoId());
		v.put("cwId", item.getCwId());
		v.put("subjectId", item.getSubjectId());
		// nextBeginTime arrives as text; parseInt turns null or non-numeric values into 0, so a
		// malformed server record restarts playback at the beginning instead of throwing.
		v.put("nextBeginTime", parseInt(item.getNextBeginTime()));
		v.put("updateTime", item.getUpdateTime());
		// Rows that came from the server are already stored there, so they are saved as synced.
		v.put("synced", 1);
		String[] args = {item.getUid(), item.getCwareId(), item.getVideoId()};
		// Inserts only when no row at all exists for this user, cware and video. Otherwise the
		// update is limited to synced = 1, so a row still holding unsent local progress (synced 0)
		// keeps its values and the server value is dropped.
		if (!hasHistory(item.getVideoId(), item.getCwareId(), item.getUid())) {
			DatabaseHelper.getInstance().insert("course_history", null, v);
		} else {
			DatabaseHelper.getInstance().update("course_history", v,
					"uid = ? and cwareId = ? and videoId = ? and synced = 1", args);
		}
	}

	/**
	 * 本地播放进度(毫秒), 标记为待上传
	 */
	public static void saveProgress(String videoId, String cwareId, int progress, String uid,
			String subjectId) {
		// The update changes every matching row. Only when none matched are the key columns added
		// and a new row inserted; the update leaves them out because its where clause already
		// fixes them.
		ContentValues v = new ContentValues();
		v.put("nextBeginTime", progress);
		v.put("subjectId", subjectId);
		v.put("updateTime", DateUtils.formatDate(new Date()));
		// synced 0 puts the row into getHistoryList for the next upload.
		v.put("synced", 0);
		if (DatabaseHelper.getInstance().update("course_history", v,
				"uid = ? and cwareId = ? and videoId = ?", new String[] {uid, cwareId, videoId}) <= 0) {
			v.put("uid", uid);
			v.put("cwareId", cwareId);
			v.put("videoId", videoId);
			DatabaseHelper.getInstance().insert("course_history", null, v);
		}
	}

	/**
	 * 开始播放一个视频时登记记录, free为"1"(试听科目)或"0"
	 */
	public static void addVideo(String videoId, String uid, String cwareId, String subjectId,
			String free) {
		ContentValues v = new ContentValues();
		v.put("uid", uid);
		v.put("cwareId", cwareId);
		v.put("videoId", videoId);
		v.put("subjectId", subjectId);
		v.put("free", free);
		v.put("nextBeginTime", 0);
		v.put("updateTime", DateUtils.formatDate(new Date()));
		v.put("synced", 0);
		// Inserts without checking for an existing row, so two calls for one video leave two rows;
		// saveProgress later updates both, and getProgress reads whichever comes first.
		DatabaseHelper.getInstance().insert("course_history", null, v);
	}

	public static int getProgress(String videoId, String cwareId, String uid) {
		// Stays 0 when the user has no row for this video, so playback then starts at the
		// beginning.
		int progress = 0;
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select nextBeginTime from course_history where videoId = ? and cwareId = ? and uid = ?",
				new String[] {videoId, cwareId, uid});
		if (cursor.moveToFirst()) {
			progress = cursor.getInt(0);
		}
		cursor.close();
		return progress;
	}

	public static boolean exists(String videoId, String cwareId, String uid, String subjectId) {
		return hasHistory(videoId, cwareId, uid);
	}

	/**
	 * True when any row matches, whatever its synced value.
	 */
	private static boolean hasHistory(String videoId, String cwareId, String uid) {
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select 1 from course_history where videoId = ? and cwareId = ? and uid = ?",
				new String[] {videoId, cwareId, uid});
		boolean has = cursor.getCount() > 0;
		cursor.close();
		return has;
	}

	/**
	 * 用户的听课记录, 最近的在前; majorId非空且不是"-1"(未选专业)时只取该专业的科目
	 */
	public static ArrayList<CourseItem> getHistoryCourses(String uid, String majorId) {
		// An empty major makes the (? = '' or ...) test true and switches the subject filter off.
		// For majorId "12", only rows whose subjectId is linked to major 12 in subject_major are
		// returned. The same value fills both placeholders.
		String major = majorId == null || "-1".equals(majorId) ? "" : majorId;
		return queryHistory("select h.uid, h.cwareId, h.videoId, h.cwId, h.subjectId,"
				+ " h.nextBeginTime, h.updateTime, b.CwareName, b.CwareUrl, v.videoName,"
				+ " (select s.subjectName from course as s where s.subjectId = h.subjectId and s.uid = h.uid),"
				+ " v.length"
				+ " from course_history as h left join CWARE as b on h.cwareId = b._id"
				+ " left join cware_video as v on h.cwareId = v.cwareId and h.videoId = v.videoId"
				+ " where h.uid = ? and (? = '' or h.subjectId in"
				+ " (select subjectId from subject_major where majorId = ?))"
				+ " order by h.updateTime desc",
				new String[] {uid, major, major});
	}

	/**
	 * 待上传的听课记录
	 */
	public static List<CourseItem> getHistoryList(String uid) {
		// The five null columns pad the result to the twelve columns queryHistory reads by
		// position, so both queries share one mapper.
		return queryHistory("select uid, cwareId, videoId, cwId, subjectId, nextBeginTime,"
				+ " updateTime, null, null, null, null, null from course_history"
				+ " where uid = ? and synced = 0", new String[] {uid});
	}

	/**
	 * Reads columns by position, so every query passed in must list them in this order: uid,
	 * cwareId, videoId, cwId, subjectId, nextBeginTime, updateTime, cware name, cware url, video
	 * name, subject name, video length.
	 */
	private static ArrayList<CourseItem> queryHistory(String sql, String[] args) {
		ArrayList<CourseItem> items = new ArrayList<CourseItem>();
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			CourseItem item = new CourseItem();
			item.setUid(cursor.getString(0));
			item.setCwareId(cursor.getString(1));
			item.setVideoId(cursor.getString(2));
			item.setCwId(cursor.getString(3));
			item.setSubjectId(cursor.getString(4));
			// Column 5 fills both nextBeginTime and progress; clearHistory matches on progress, so
			// the two must stay equal.
			item.setNextBeginTime(String.valueOf(cursor.getInt(5)));
			item.setUpdateTime(cursor.getString(6));
			item.setCourseName(cursor.getString(7));
			item.setCwareName(cursor.getString(7));
			item.setCwareUrl(cursor.getString(8));
			item.setVideoName(cursor.getString(9));
			item.setSubjectName(cursor.getString(10));
			item.setProgress(cursor.getInt(5));
			item.setTotalTime(cursor.getInt(11));
			items.add(item);
		}
		cursor.close();
		return items;
	}

	/**
	 * 上传用的听课记录, 字段与服务器返回的history一致
	 */
	public static String toHistoryJson(List<CourseItem> items) {
		// The keys use the server's spelling (cwareid, videoid, cwid, eduSubjectID), not the
		// column names. A JSONException ends the loop, and the array is returned holding only the
		// items added before it. An empty list gives "[]".
		JSONArray array = new JSONArray();
		try {
			for (CourseItem item : items) {
				JSONObject json = new JSONObject();
				json.put("uid", item.getUid());
				json.put("cwareid", item.getCwareId());
				json.put("videoid", item.getVideoId());
				json.put("cwid", item.getCwId());
				json.put("eduSubjectID", item.getSubjectId());
				json.put("nextBeginTime", item.getNextBeginTime());
				json.put("updateTime", item.getUpdateTime());
				array.put(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	/**
	 * 上传成功后, 已上传且之后未改动的记录标为已同步
	 */
	public static void clearHistory(List<CourseItem> items) {
		for (CourseItem item : items) {
			// Marks the row only if its updateTime and nextBeginTime still equal the uploaded
			// values. Example: 30000 is uploaded, then saveProgress writes 45000 with a new time
			// before this runs; the row no longer matches, stays at synced 0 and goes out with the
			// next upload.
			DatabaseHelper.getInstance().execSQL("update course_history set synced = 1 where uid = ?"
					+ " and cwareId = ? and videoId = ? and updateTime = ? and nextBeginTime = ?"
					+ " and synced = 0",
					new Object[] {item.getUid(), item.getCwareId(), item.getVideoId(),
							item.getUpdateTime(), item.getProgress()});
		}
	}

	/**
	 * 旧的科目ID换成新的
	 */
	public static void updateCourseId(String newId, String oldId) {
		// Changes the history rows of every user that hold the old subject ID.
		DatabaseHelper.getInstance().execSQL(
				"update course_history set subjectId = ? where subjectId = ?",
				new Object[] {newId, oldId});
	}

	/**
	 * 用户的当前科目: 最近听课的科目, 没有听课记录时为第一个科目
	 */
	public static CourseInfo findCourse(String uid) {
		// Stays null when the user has no course rows.
		CourseInfo info = null;
		// The left join keeps subjects that have no history. "h.updateTime is null" sorts 0 before
		// 1, so subjects with history come first, newest first, and the rest follow in insertion
		// order (rowid). Only the first row is read, so extra rows from several history entries
		// for one subject are ignored.
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select c.subjectId, c.subjectName, c.boardId, c.courseEduId, c.dispOrder,"
						+ " (select r.courseId from course_relation as r where r.subjectId = c.subjectId and r.uid = c.uid)"
						+ " from course as c left join course_history as h"
						+ " on h.subjectId = c.subjectId and h.uid = c.uid where c.uid = ?"
						+ " order by h.updateTime is null, h.updateTime desc, c.rowid",
				new String[] {uid});
		if (cursor.moveToFirst()) {
			info = new CourseInfo();
			info.setId(cursor.getString(0));
			info.setSubjectId(cursor.getString(0));
			info.setSubjectName(cursor.getString(1));
			info.setBoardId(cursor.getString(2));
			info.setCourseEduId(cursor.getString(3));
			info.setDispOrder(cursor.getString(4));
			info.setCourseId(cursor.getString(5));
		}
		cursor.close();
		return info;
	}

	private static int parseInt(String value) {
		try {
			// Any parse failure, null included, yields 0.
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
