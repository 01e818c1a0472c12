/*
 * Persists a courseware's playlist in cware_video and cware_video_part through the shared
 * DatabaseHelper instance, and reads it back joined with the course, course_user_cware and
 * download tables. saveVideo and saveVideoParts write the rows. loadVideos turns them into one
 * flat list in which each String is a chapter header followed by that chapter's CwareVideo
 * objects. getDownloadedVideos filters that list and indexOf searches it, so both depend on its
 * header-then-videos layout.
 */
package com.obdera.medfy.phone.course.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.CryptUtils;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.PathUtils;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.entity.VideoPart;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 课件的视频列表(cware_video, cware_video_part). 地址类字段以缓存目录为密钥加密保存.
 */
public class PlaylistHelper {

	/**
	 * Upsert keyed by cwareId and videoId. The update runs first and the insert runs only when no
	 * row was touched, so saving a video again replaces its columns instead of adding a duplicate.
	 * Values are written unchanged, and loadVideos decrypts the six address columns, so callers
	 * pass them in stored form. The order argument lands in the videoOrder column.
	 */
	public static void saveVideo(String cwareId, String videoId, String videoName,
			String chapterId, String picPath, String parentPicPath, String widePicPath,
			int duration, int watchTime, String demoType, String length, String wideLocalPath,
			String pdfPath, String cuttingPicPath, String videoType, String order, String partId) {
		ContentValues v = new ContentValues();
		v.put("cwareId", cwareId);
		v.put("videoId", videoId);
		v.put("videoName", videoName);
		v.put("chapterId", chapterId);
		v.put("picPath", picPath);
		v.put("parentPicPath", parentPicPath);
		v.put("widePicPath", widePicPath);
		v.put("duration", duration);
		v.put("watchTime", watchTime);
		v.put("demoType", demoType);
		v.put("length", length);
		v.put("wideLocalPath", wideLocalPath);
		v.put("pdfPath", pdfPath);
		v.put("cuttingPicPath", cuttingPicPath);
		v.put("videoType", videoType);
		v.put("videoOrder", order);
		v.put("partId", partId);
		if (DatabaseHelper.getInstance().update("cware_video", v, "cwareId = ? and videoId = ?",
				new String[] {cwareId, videoId}) <= 0) {
			DatabaseHelper.getInstance().insert("cware_video", null, v);
		}
	}

	/**
	 * A null list returns before the delete and keeps the old parts, while an empty list deletes
	 * them and inserts none. Rows are inserted in list order, and loadVideos reads them back by
	 * rowid, so this order becomes the playlist's chapter order.
	 */
	public static void saveVideoParts(List<VideoPart> parts, String cwareId) {
		if (parts == null) {
			return;
		}
		DatabaseHelper.getInstance().execSQL("delete from cware_video_part where cwareId = ?",
				new Object[] {cwareId});
		for (VideoPart part : parts) {
			DatabaseHelper.getInstance().execSQL(
					"insert into cware_video_part (cwareId, partId, partName) values (?, ?, ?)",
					new Object[] {cwareId, part.getPartId(), part.getPartName()});
		}
	}

	/**
	 * Removes only the cware_video rows; the parts saved by saveVideoParts stay until they are
	 * replaced.
	 */
	public static void deleteVideos(String cwareId) {
		DatabaseHelper.getInstance().execSQL("delete from cware_video where cwareId = ?",
				new Object[] {cwareId});
	}

	/**
	 * 课件的播放列表: 每章先放章名(String), 后跟该章的视频(CwareVideo), 带本地下载信息.
	 * 用户已购该科目或视频可试听(demoType为1)时freeFlag为"1", 否则为"0".
	 * 第二个参数各调用方不同(设备号、用户名、密钥), 列表不依赖它.
	 */
	public static ArrayList loadVideos(String cwareId, String key, String uid, String subjectId) {
		ArrayList list = new ArrayList();
		// The LinkedHashMap keeps the parts in rowid order. A duplicate partId keeps its first
		// position but takes the later name.
		Map<String, String> parts = new LinkedHashMap<String, String>();
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select partId, partName from cware_video_part where cwareId = ? order by rowid",
				new String[] {cwareId});
		while (cursor.moveToNext()) {
			parts.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();

		// bought is true when any course row exists for this subject and user.
		cursor = DatabaseHelper.getInstance().rawQuery(
				"select 1 from course where subjectId = ? and uid = ?", new String[] {subjectId, uid});
		boolean bought = cursor.getCount() > 0;
		cursor.close();
		// endDate stays empty when the user has no course_user_cware row for this courseware; only
		// the first matching row is used.
		String endDate = "";
		cursor = DatabaseHelper.getInstance().rawQuery(
				"select c.enddate from CWARE as b inner join course_user_cware as c"
						+ " on b.CwID = c.cwId and b.cid = c.courseid where b._id = ? and c.uid = ?",
				new String[] {cwareId, uid});
		if (cursor.moveToFirst()) {
			endDate = cursor.getString(0);
		}
		cursor.close();
		String now = DateUtils.formatDate(new Date());
		String cachePath = PathUtils.getCachePath(BaseApplication.getInstance());

		// Groups are created up front in part order, so chapters come out in saved order even
		// though videos arrive sorted by videoOrder.
		Map<String, List<CwareVideo>> groups = new LinkedHashMap<String, List<CwareVideo>>();
		for (String partId : parts.keySet()) {
			groups.put(partId, new ArrayList<CwareVideo>());
		}
		List<CwareVideo> others = new ArrayList<CwareVideo>();
		// cast(videoOrder as integer) sorts numerically, so "10" follows "9" instead of preceding
		// it as text would. SQLite casts non-numeric text to 0, and rowid breaks ties.
		cursor = DatabaseHelper.getInstance().rawQuery(
				"select videoId, videoName, chapterId, picPath, parentPicPath, widePicPath,"
						+ " duration, watchTime, demoType, length, wideLocalPath, pdfPath,"
						+ " cuttingPicPath, videoType, videoOrder, partId from cware_video"
						+ " where cwareId = ? order by cast(videoOrder as integer), rowid",
				new String[] {cwareId});
		while (cursor.moveToNext()) {
			CwareVideo video = new CwareVideo();
			video.setCwareId(cwareId);
			video.setVideoId(cursor.getString(0));
			video.setVideoName(cursor.getString(1));
			video.setChapterId(cursor.getString(2));
			video.setPicPath(decrypt(cachePath, cursor.getString(3)));
			video.setParentPicPath(decrypt(cachePath, cursor.getString(4)));
			video.setWidePicPath(decrypt(cachePath, cursor.getString(5)));
			video.setDuration(cursor.getInt(6));
			video.setWatchTime(cursor.getInt(7));
			video.setDemoType(cursor.getString(8));
			video.setLength(cursor.getString(9));
			video.setVideoLength(cursor.getString(9));
			video.setWideLocalPath(decrypt(cachePath, cursor.getString(10)));
			video.setPdfPath(decrypt(cachePath, cursor.getString(11)));
			video.setCuttingPicPath(decrypt(cachePath, cursor.getString(12)));
			video.setVideoType(cursor.getString(13));
			video.setOrder(cursor.getString(14));
			video.setPartId(cursor.getString(15));
			// The conditional binds after ||, so the flag is "1" when bought or demoType is "1".
			// For example, not bought with demoType "1" gives "1", and not bought with "0" gives
			// "0". freeFlag and buyFlag both get this one value.
			String flag = bought || "1".equals(video.getDemoType()) ? "1" : "0";
			video.setFreeFlag(flag);
			video.setBuyFlag(flag);
			video.setEndTime(endDate);
			video.setStartTime(now);
			video.setCurrentTime(now);
			fillDownloadInfo(video);
			// A video joins the group of its partId when that part exists, and otherwise the group
			// whose id equals its chapterId. For example, an unknown partId "p9" with chapterId
			// "p2" puts the video under p2 with p2's name. A video matching neither goes to
			// others.
			String partId = groups.containsKey(video.getPartId()) ? video.getPartId()
					: video.getChapterId();
			if (groups.containsKey(partId)) {
				video.setChapterName(parts.get(partId));
				groups.get(partId).add(video);
			} else {
				others.add(video);
			}
		}
		cursor.close();

		// Chapters without videos are skipped, so every header in the list is followed by at least
		// one video.
		for (Map.Entry<String, List<CwareVideo>> group : groups.entrySet()) {
			if (!group.getValue().isEmpty()) {
				list.add(parts.get(group.getKey()));
				list.addAll(group.getValue());
			}
		}
		if (!others.isEmpty()) {
			list.add(CourseDataManager.formatId(cwareId));
			list.addAll(others);
		}
		return list;
	}

	/**
	 * 课件下已下载完成的视频(下载完成页面): 同loadVideos, 只留下载完成的视频及其章名.
	 */
	public static ArrayList getDownloadedVideos(String cwareId, String key, String uid, String subjectId) {
		ArrayList list = new ArrayList();
		for (Object item : loadVideos(cwareId, key, uid, subjectId)) {
			// A header that arrives while the last kept item is also a header means the previous
			// chapter kept no video, so that earlier header is dropped. Input [A, v1 pending, B,
			// v2 done] gives [B, v2].
			if (item instanceof String && !list.isEmpty() && list.get(list.size() - 1) instanceof String) {
				list.remove(list.size() - 1);
			}
			// Status 1 is the value fillDownloadInfo sets for a finished download.
			if (item instanceof String || ((CwareVideo) item).getDownloadStatus() == 1) {
				list.add(item);
			}
		}
		// Removes a trailing header whose chapter had no finished video.
		if (!list.isEmpty() && list.get(list.size() - 1) instanceof String) {
			list.remove(list.size() - 1);
		}
		return list;
	}

	/**
	 * Null or empty input returns "" without decrypting. Any exception from CryptUtils is printed
	 * and also returns "", so a bad value shows as a blank address instead of stopping loadVideos.
	 */
	private static String decrypt(String key, String value) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		try {
			return CryptUtils.decrypt(key, value);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Without a download row, the video keeps its default download fields.
	 */
	private static void fillDownloadInfo(CwareVideo video) {
		Map<String, Object> info = getDownloadInfo(video.getCwareId(), video.getVideoId());
		if (info != null) {
			video.setMediaType((Integer) info.get("Type"));
			video.setDownloadSize((Integer) info.get("downloadsize"));
			video.setSize((Integer) info.get("size"));
			// isDownload 1 maps to status 1 and any other value maps to 4. The casts rely on
			// getDownloadInfo storing Integer values.
			video.setDownloadStatus((Integer) info.get("isDownload") == 1 ? 1 : 4);
			video.setDownloadPath((String) info.get("Path"));
		}
	}

	/**
	 * 视频的下载记录, 没有时为null
	 */
	public static Map<String, Object> getDownloadInfo(String cwareId, String videoId) {
		// Reads only the first matching row. The isdownload column is stored under the key
		// "isDownload".
		Map<String, Object> info = null;
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select Type, downloadsize, size, isdownload, Path, UpdateTime from download"
						+ " where cwareID = ? and _id = ?", new String[] {cwareId, videoId});
		if (cursor.moveToFirst()) {
			info = new HashMap<String, Object>();
			info.put("Type", cursor.getInt(0));
			info.put("downloadsize", cursor.getInt(1));
			info.put("size", cursor.getInt(2));
			info.put("isDownload", cursor.getInt(3));
			info.put("Path", cursor.getString(4));
			info.put("UpdateTime", cursor.getString(5));
		}
		cursor.close();
		return info;
	}

	public static String getDownloadPath(String cwareId, String videoId) {
		Map<String, Object> info = getDownloadInfo(cwareId, videoId);
		// "" means there is no download row; a row whose Path is null still returns null.
		return info == null ? "" : (String) info.get("Path");
	}

	public static String getUpdateTime(String cwareId, String videoId) {
		Map<String, Object> info = getDownloadInfo(cwareId, videoId);
		return info == null ? "" : (String) info.get("UpdateTime");
	}

	/**
	 * 播放列表中该视频的位置, 没有时为-1
	 */
	public static int indexOf(ArrayList list, String videoId) {
		// The index counts headers, so it can be used on the mixed list directly. Headers
		// themselves never match.
		for (int i = 0; i < list.size(); i++) {
			Object item = list.get(i);
			if (item instanceof CwareVideo && ((CwareVideo) item).getVideoId().equals(videoId)) {
				return i;
			}
		}
		return -1;
	}
}
