/*
 * Keeps start-of-viewing records in the VIDEO_INFO table of the shared database until they are
 * sent. insert binds all thirteen record fields; queryAll rebuilds a VideoRecord from each row and
 * saves the row's _id in readIds; deleteAll passes those saved ids to DatabaseHelper.delete.
 * deleteAll therefore depends on an earlier queryAll, and rows added after that read are not among
 * the ids it passes.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.entity.VideoRecord;

import java.util.ArrayList;

/**
 * 开始看课信息数据库操作类
 */
public class VideoInfoDbService {

	private SQLiteDatabase database;
	/** The _id of each row the last queryAll read, null before it runs. */
	private ArrayList<String> readIds;

	public VideoInfoDbService(Context context) {
		database = DatabaseHelper.getDatabase(context);
	}

	public void insert(VideoRecord record) {
		// Thirteen values in the same order as the column list of the insert below; a value out of
		// place lands silently in the wrong column.
		Object[] bindArgs = { record.getSessionId(), record.getBeginTime(), record.getCwareId(), record.getAction(),
				record.getAppVersion(), record.getIsCharge(), record.getLocation(), record.getTime(),
				record.getRequestUrl(), record.getProtocol(), record.getUid(), record.getVideoId(), record.getDeviceId() };
		try {
			database.execSQL("insert into VIDEO_INFO(sessionid, begintime, cwareid, action, appversion, ischarge, location, time, requesturl, protocol, uid, videoid, deviceid) values (?,?,?,?,?,?,?,?,?,?,?,?,?)", bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<VideoRecord> queryAll() {
		// Index 0 to 12 are the record fields in this order and 13 is _id; the getString calls
		// below must stay in step with this list.
		Cursor cursor = database.rawQuery("select sessionid, begintime, cwareid, action, appversion, ischarge, location, time, requesturl, protocol, uid, videoid, deviceid, _id from VIDEO_INFO", null);
		// A fresh list on each read, so ids from an earlier read are dropped.
		readIds = new ArrayList<String>();
		ArrayList<VideoRecord> list = new ArrayList<VideoRecord>();
		while (cursor.moveToNext()) {
			VideoRecord record = new VideoRecord();
			record.setSessionId(cursor.getString(0));
			record.setBeginTime(cursor.getString(1));
			record.setCwareId(cursor.getString(2));
			record.setAction(cursor.getString(3));
			record.setAppVersion(cursor.getString(4));
			record.setIsCharge(cursor.getString(5));
			record.setLocation(cursor.getString(6));
			record.setTime(cursor.getString(7));
			record.setRequestUrl(cursor.getString(8));
			record.setProtocol(cursor.getString(9));
			record.setUid(cursor.getString(10));
			record.setVideoId(cursor.getString(11));
			record.setDeviceId(cursor.getString(12));
			list.add(record);
			readIds.add(cursor.getString(13));
		}
		cursor.close();
		return list;
	}

	public void deleteAll() {
		try {
			DatabaseHelper.delete(database, "VIDEO_INFO", readIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
