/*
 * Keeps viewing-progress records in the VIDEO_PLAY_INFO table of the shared database until they
 * are sent. insert binds the twelve record fields; queryAll turns each row into a VideoPlayRecord
 * and remembers its _id in readIds; deleteAll gives those remembered ids to DatabaseHelper.delete.
 * Calling queryAll first matters, since readIds is null until then and holds only the rows that
 * read returned.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.entity.VideoPlayRecord;

import java.util.ArrayList;

/**
 * 看课进度信息数据库操作类
 */
public class VideoPlayInfoDbService {

	private SQLiteDatabase database;
	/** The _id of each row the last queryAll read, null before it runs. */
	private ArrayList<String> readIds;

	public VideoPlayInfoDbService(Context context) {
		database = DatabaseHelper.getDatabase(context);
	}

	public void insert(VideoPlayRecord record) {
		// Twelve values in the order of the insert's column list below; each one fills the ? at
		// the same position.
		Object[] bindArgs = { record.getSessionId(), record.getEndTime(), record.getCwareId(), record.getAction(),
				record.getAppVersion(), record.getPlayLen(), record.getLocation(), record.getTime(),
				record.getRequestUrl(), record.getUid(), record.getVideoId(), record.getDeviceId() };
		try {
			database.execSQL("insert into VIDEO_PLAY_INFO(sessionid, endtime, cwareid, action, appversion, playlen, location, time, requesturl, uid, videoid, deviceid) values (?,?,?,?,?,?,?,?,?,?,?,?)", bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<VideoPlayRecord> queryAll() {
		// Fields sit at indexes 0 to 11 in this order and _id at 12; the reads below depend on it.
		Cursor cursor = database.rawQuery("select sessionid, endtime, cwareid, action, appversion, playlen, location, time, requesturl, uid, videoid, deviceid, _id from VIDEO_PLAY_INFO", null);
		// Reset on every read, so deleteAll works from the latest result only.
		readIds = new ArrayList<String>();
		ArrayList<VideoPlayRecord> list = new ArrayList<VideoPlayRecord>();
		while (cursor.moveToNext()) {
			VideoPlayRecord record = new VideoPlayRecord();
			record.setSessionId(cursor.getString(0));
			record.setEndTime(cursor.getString(1));
			record.setCwareId(cursor.getString(2));
			record.setAction(cursor.getString(3));
			record.setAppVersion(cursor.getString(4));
			record.setPlayLen(cursor.getString(5));
			record.setLocation(cursor.getString(6));
			record.setTime(cursor.getString(7));
			record.setRequestUrl(cursor.getString(8));
			record.setUid(cursor.getString(9));
			record.setVideoId(cursor.getString(10));
			record.setDeviceId(cursor.getString(11));
			list.add(record);
			readIds.add(cursor.getString(12));
		}
		cursor.close();
		return list;
	}

	public void deleteAll() {
		try {
			DatabaseHelper.delete(database, "VIDEO_PLAY_INFO", readIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
