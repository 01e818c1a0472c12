/*
 * Defines the course module's schema and holds the queries for downloaded videos, per-subject
 * download permission and cware lookups. The other classes in this package read and write these
 * same tables through the shared DatabaseHelper instance, so createTables has to run before they
 * are used. Download rows are keyed by cware ID and video ID. Writes go through the
 * update-then-insert in addDownloadRecord, and reads group the rows into one item per cware
 * (queryDownloads) or one group per subject (getSubjectGroups). The expiry and ownership checks
 * join CWARE with course_user_cware on CwID and course ID.
 */
package com.obdera.medfy.phone.course.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.utils.DateUtils;
import com.obdera.medfy.phone.course.entity.CourseWare;
import com.obdera.medfy.phone.course.entity.CwareDownloadItem;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.entity.SubjectGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程模块的表, 以及下载记录(download)与科目下载权限
 */
public class CourseDataManager {

	/** 课程模块的表, 由ModelApplication.initDatabase建立 */
	private static final String[] TABLES = {
			"CREATE TABLE IF NOT EXISTS course_user_cware (uid TEXT, courseid TEXT, cwId TEXT, studyTime TEXT, mobileopen TEXT, enddate TEXT, downloadopen INTEGER, deleted NUMERIC)",
			"CREATE TABLE IF NOT EXISTS CWARE (cid TEXT, _id TEXT, CwareName TEXT, CwID TEXT, CwareUrl TEXT, UpdateTime TEXT, mobileopen TEXT)",
			"CREATE TABLE IF NOT EXISTS cware_detail (CwID TEXT, CwYear TEXT, CwClassName TEXT, teacherName TEXT, boardid TEXT, siteCourseid TEXT, cwareImg TEXT, cwareClassID TEXT, progress TEXT, specialflag INTEGER, cwaretitle TEXT, isMobileClass INTEGER, classOrder INTEGER, courseOpenExplain TEXT, courseOpenState TEXT, openTime TEXT, mobileTitle TEXT, homeShowYear TEXT)",
			"CREATE TABLE IF NOT EXISTS class_sequence (id TEXT, sequence INTEGER)",
			"CREATE TABLE IF NOT EXISTS cware_user_note (CwareID TEXT, VideoID TEXT, NodeID TEXT, UserID TEXT, title TEXT, content TEXT)",
			"CREATE TABLE IF NOT EXISTS download (cwareID TEXT, _id TEXT, uid TEXT, Type INTEGER, downloadsize INTEGER, size INTEGER, isdownload INTEGER, Path TEXT, UpdateTime TEXT)",
			"CREATE TABLE IF NOT EXISTS cware_video (cwareId TEXT, videoId TEXT, videoName TEXT, chapterId TEXT, picPath TEXT, parentPicPath TEXT, widePicPath TEXT, duration INTEGER, watchTime INTEGER, demoType TEXT, length TEXT, wideLocalPath TEXT, pdfPath TEXT, cuttingPicPath TEXT, videoType TEXT, videoOrder TEXT, partId TEXT)",
			"CREATE TABLE IF NOT EXISTS cware_video_part (cwareId TEXT, partId TEXT, partName TEXT)",
			"CREATE TABLE IF NOT EXISTS course_history (uid TEXT, cwareId TEXT, videoId TEXT, cwId TEXT, subjectId TEXT, free TEXT, nextBeginTime INTEGER, updateTime TEXT, synced INTEGER)",
			"CREATE TABLE IF NOT EXISTS course (uid TEXT, subjectId TEXT, subjectName TEXT, boardId TEXT, courseEduId TEXT, dispOrder TEXT)",
			"CREATE TABLE IF NOT EXISTS course_relation (uid TEXT, subjectId TEXT, courseId TEXT)",
			"CREATE TABLE IF NOT EXISTS course_time (courseId TEXT, time TEXT)",
			"CREATE TABLE IF NOT EXISTS user_subject (uid TEXT, subjectId TEXT, subjectName TEXT, courseId TEXT, boardId TEXT, mobileTitle TEXT, sequence INTEGER, majorId TEXT, majorName TEXT, majorSequence INTEGER, selected INTEGER)",
			"CREATE TABLE IF NOT EXISTS major (majorId TEXT, majorName TEXT, sequence INTEGER)",
			"CREATE TABLE IF NOT EXISTS subject (subjectId TEXT, subjectName TEXT, courseId TEXT, boardId TEXT, mobileTitle TEXT, sequence INTEGER)",
			"CREATE TABLE IF NOT EXISTS subject_major (subjectId TEXT, majorId TEXT)",
			"CREATE TABLE IF NOT EXISTS study_record (subjectId TEXT, courseId TEXT)",
			"CREATE TABLE IF NOT EXISTS subject_download (uid TEXT, subjectId TEXT, downloadopen INTEGER)" };

	public static void createTables() {
		// Every statement uses IF NOT EXISTS, so running this on each start keeps existing tables
		// and their data; a table that already exists gets no new columns.
		for (String sql : TABLES) {
			DatabaseHelper.getInstance().execSQL(sql, new Object[0]);
		}
	}

	/**
	 * 保存下载记录, status为isdownload的值("0"或空为未完成)
	 */
	public static void saveDownloadRecord(String cwareId, String videoId, int type, String uid,
			String path, String status) {
		// Null or empty status becomes 0 (unfinished). Any other text must parse as an integer, or
		// Integer.parseInt throws NumberFormatException.
		int isDownload = TextUtils.isEmpty(status) ? 0 : Integer.parseInt(status);
		// Both sizes are passed as 0, so saving over an existing row resets its recorded sizes.
		addDownloadRecord(cwareId, videoId, type, uid, isDownload, path, 0, 0);
	}

	public static void addDownloadRecord(String cwareId, String videoId, int type, String uid,
			int isDownload, String path, long size, long downloadSize) {
		ContentValues v = new ContentValues();
		v.put("cwareID", cwareId);
		v.put("_id", videoId);
		v.put("uid", uid);
		v.put("Type", type);
		v.put("size", size);
		v.put("downloadsize", downloadSize);
		v.put("isdownload", isDownload);
		v.put("Path", path);
		// UpdateTime is rewritten on every save.
		v.put("UpdateTime", DateUtils.formatDate(new Date()));
		String[] args = {cwareId, videoId};
		// The update matches on cware ID and video ID only, so a later call overwrites the uid,
		// type, sizes, status and path of that video's row. The insert runs only when nothing
		// matched.
		if (DatabaseHelper.getInstance().update("download", v, "cwareID = ? and _id = ?", args) <= 0) {
			DatabaseHelper.getInstance().insert("download", null, v);
		}
	}

	public static void updateDownloadPath(String cwareId, String videoId, String uid, String path) {
		// Changes nothing when the video has no row; this method never inserts.
		DatabaseHelper.getInstance().execSQL(
				"update download set Path = ?, uid = ? where cwareID = ? and _id = ?",
				new Object[] {path, uid, cwareId, videoId});
	}

	public static void deleteVideoRecord(String cwareId, String videoId) {
		DatabaseHelper.getInstance().execSQL("delete from download where cwareID = ? and _id = ?",
				new Object[] {cwareId, videoId});
	}

	public static boolean isVideoDownloaded(String cwareId, String videoId) {
		// True only when a row with isdownload = 1 exists; any other isdownload value counts as
		// not downloaded.
		return getLocalStatus(cwareId, videoId) != -1;
	}

	/**
	 * 本地已下载完成时返回记录的媒体类型(0视频, 1音频), 否则返回-1
	 */
	public static int getLocalStatus(String cwareId, String videoId) {
		// -1 means not found: either no row exists, or the row's isdownload is not 1.
		int status = -1;
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select Type from download where cwareID = ? and _id = ? and isdownload = 1",
				new String[] {cwareId, videoId});
		if (cursor.moveToFirst()) {
			status = cursor.getInt(0);
		}
		cursor.close();
		return status;
	}

	/**
	 * 课件的听课期限(course_user_cware.enddate)已过. 期限为空时不过期
	 */
	public static boolean isVideoExpired(String cwareId, String videoId) {
		String endDate = null;
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select c.enddate from CWARE as b inner join course_user_cware as c"
						+ " on b.CwID = c.cwId and b.cid = c.courseid where b._id = ?",
				new String[] {cwareId});
		// When several course_user_cware rows match, only the first row returned is used.
		if (cursor.moveToFirst()) {
			endDate = cursor.getString(0);
		}
		cursor.close();
		// Counts as not expired when no row matched, the end date is empty, or it holds the
		// literal text "null"; otherwise the result is the negation of DateUtils.isNotExpired.
		return !TextUtils.isEmpty(endDate) && !"null".equals(endDate)
				&& !DateUtils.isNotExpired(endDate);
	}

	public static boolean isVideoValid(String cwareId, String videoId) {
		return !isVideoExpired(cwareId, videoId);
	}

	/**
	 * 课件地址, 讲义下载(pathurl)与课件压缩包都用它
	 */
	public static String getCwareUrl(String cwareId) {
		// Empty string when the cware is not stored locally; a row with a null CwareUrl returns
		// null.
		String url = "";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select CwareUrl from CWARE where _id = ?", new String[] {cwareId});
		if (cursor.moveToFirst()) {
			url = cursor.getString(0);
		}
		cursor.close();
		return url;
	}

	/**
	 * 课件ID对应的课件名, 本地没有时返回空串
	 */
	public static String formatId(String cwareId) {
		String name = "";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select CwareName from CWARE where _id = ?", new String[] {cwareId});
		if (cursor.moveToFirst()) {
			// A row whose CwareName is null returns null rather than the empty string.
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}

	/**
	 * 科目是否已开通下载(1开通)
	 */
	public static int getDownloadSwitch(String subjectId, String uid) {
		// Stays 0 (not open) when no row exists for this subject and user.
		int open = 0;
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select downloadopen from subject_download where subjectId = ? and uid = ?",
				new String[] {subjectId, uid});
		if (cursor.moveToFirst()) {
			open = cursor.getInt(0);
		}
		cursor.close();
		return open;
	}

	public static void setDownloadSwitch(String subjectId, String uid, int open) {
		ContentValues v = new ContentValues();
		v.put("uid", uid);
		v.put("subjectId", subjectId);
		v.put("downloadopen", open);
		// The update-then-insert keeps a single row per subject and user.
		if (DatabaseHelper.getInstance().update("subject_download", v,
				"subjectId = ? and uid = ?", new String[] {subjectId, uid}) <= 0) {
			DatabaseHelper.getInstance().insert("subject_download", null, v);
		}
	}

	/**
	 * 用户未下载完成的视频, 按课件分组
	 */
	public static ArrayList<CwareDownloadItem> getDownloadedItems(String uid, String mac) {
		// Selects rows whose isdownload is null or anything but 1, in insertion order. The left
		// joins keep downloads whose cware or video is not stored locally, leaving those names
		// null.
		return queryDownloads("select d.cwareID, d._id, d.Type, d.downloadsize, d.size,"
				+ " d.isdownload, d.Path, d.UpdateTime, b.CwareName, v.videoName from download as d"
				+ " left join CWARE as b on d.cwareID = b._id"
				+ " left join cware_video as v on d.cwareID = v.cwareId and d._id = v.videoId"
				+ " where d.uid = ? and (d.isdownload is null or d.isdownload <> 1)"
				+ " order by d.rowid", uid);
	}

	/**
	 * 用户已关课(课件已过期或已不属于该用户)的下载, 按课件分组
	 */
	public static List<CwareDownloadItem> getCwareDownloads(String uid, String platform) {
		ArrayList<CwareDownloadItem> closed = new ArrayList<CwareDownloadItem>();
		// Loads every download of the user, grouped by cware, with the video-name column set to
		// null. A group is kept when its cware has expired or the user no longer holds it. Each
		// group costs two more queries.
		for (CwareDownloadItem item : queryDownloads("select d.cwareID, d._id, d.Type,"
				+ " d.downloadsize, d.size, d.isdownload, d.Path, d.UpdateTime, b.CwareName, null"
				+ " from download as d left join CWARE as b on d.cwareID = b._id"
				+ " where d.uid = ? order by d.rowid", uid)) {
			if (isVideoExpired(item.getCwareId(), null) || !hasCware(uid, item.getCwareId())) {
				closed.add(item);
			}
		}
		return closed;
	}

	private static boolean hasCware(String uid, String cwareId) {
		// A cware counts as held when the user's matching course_user_cware row has deleted below
		// 3 or null; values of 3 and above count as removed. A cware missing from CWARE never
		// counts as held.
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select 1 from CWARE as b inner join course_user_cware as c"
						+ " on b.CwID = c.cwId and b.cid = c.courseid"
						+ " where b._id = ? and c.uid = ? and (c.deleted < 3 or c.deleted is null)",
				new String[] {cwareId, uid});
		boolean has = cursor.getCount() > 0;
		cursor.close();
		return has;
	}

	private static ArrayList<CwareDownloadItem> queryDownloads(String sql, String uid) {
		// The LinkedHashMap keyed by cware ID merges all rows of one cware into a single item and
		// keeps cwares in the order of their first row. The cware name comes from that first row.
		Map<String, CwareDownloadItem> items = new LinkedHashMap<String, CwareDownloadItem>();
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(sql, new String[] {uid});
		while (cursor.moveToNext()) {
			String cwareId = cursor.getString(0);
			CwareDownloadItem item = items.get(cwareId);
			if (item == null) {
				item = new CwareDownloadItem();
				item.setCwareId(cwareId);
				item.setCwareName(cursor.getString(8));
				item.setVideos(new ArrayList<CwareVideo>());
				items.put(cwareId, item);
			}
			CwareVideo video = new CwareVideo();
			video.setCwareId(cwareId);
			video.setVideoId(cursor.getString(1));
			video.setMediaType(cursor.getInt(2));
			video.setDownloadSize(cursor.getInt(3));
			video.setSize(cursor.getInt(4));
			// isdownload 1 maps to status 1, and any other value maps to 4.
			video.setDownloadStatus(cursor.getInt(5) == 1 ? 1 : 4);
			video.setDownloadPath(cursor.getString(6));
			video.setUpdateTime(cursor.getString(7));
			video.setVideoName(cursor.getString(9));
			item.getVideos().add(video);
		}
		cursor.close();
		return new ArrayList<CwareDownloadItem>(items.values());
	}

	/**
	 * 有下载完成视频的课件, 按科目分组
	 */
	public static List<SubjectGroup> getSubjectGroups(String uid) {
		Map<String, SubjectGroup> groups = new LinkedHashMap<String, SubjectGroup>();
		// distinct leaves one row per cware even when it has several finished videos. The first
		// uid fills the subject-name subquery and the second fills the download filter, in
		// placeholder order. Sorting by b.cid keeps each subject's cwares together.
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select distinct b.cid, b._id, b.CwareName, b.CwID, b.CwareUrl,"
						+ " (select s.subjectName from course as s where s.subjectId = b.cid"
						+ " and s.uid = ?), b.mobileopen from download as d inner join CWARE as b"
						+ " on d.cwareID = b._id where d.uid = ? and d.isdownload = 1"
						+ " order by b.cid, b._id", new String[] {uid, uid});
		while (cursor.moveToNext()) {
			// CWARE.cid is used as the subject ID. The group name comes from the user's course row
			// and is null when the user has no course row for that subject.
			String subjectId = cursor.getString(0);
			SubjectGroup group = groups.get(subjectId);
			if (group == null) {
				group = new SubjectGroup();
				group.setSubjectId(subjectId);
				group.setSubjectName(cursor.getString(5));
				group.setCwares(new ArrayList<CourseWare>());
				groups.put(subjectId, group);
			}
			CourseWare cware = new CourseWare();
			cware.setCid(subjectId);
			cware.setCwareId(cursor.getString(1));
			cware.setCwareName(cursor.getString(2));
			cware.setCwId(cursor.getString(3));
			cware.setCwareUrl(cursor.getString(4));
			cware.setMobileOpen(cursor.getString(6));
			group.getCwares().add(cware);
		}
		cursor.close();
		return new ArrayList<SubjectGroup>(groups.values());
	}
}
