/*
 * Wraps one lazily opened SQLite database shared by all static methods. Each open or reopen first
 * ensures the upload_record table exists. save inserts a row, queryAll reads every row oldest
 * first, and deleteByGuid removes rows by guid.
 */
package com.obdera.cdel.datamanager.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.cdel.datamanager.store.UploadInfo;
import com.obdera.frame.activity.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 待上传记录: records submitted to DataManager, kept in cdel_data.db until the server accepts
 * them.
 */
public class UploadRecordDao {
	private static SQLiteDatabase database;

	/**
	 * Synchronized so two threads can't open the database twice; a handle that was closed is
	 * replaced with a new one.
	 */
	private static synchronized SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = BaseApplication.appContext.openOrCreateDatabase("cdel_data.db", Context.MODE_PRIVATE, null);
			// "if not exists" makes this a no-op when the table already exists.
			database.execSQL("create table if not exists upload_record(_id integer primary key autoincrement, guid text, uid text, online text, type text, data text)");
		}
		return database;
	}

	/**
	 * Values are bound as arguments, so quotes or other SQL characters in data are stored as text.
	 */
	public static void save(UploadInfo info) {
		getDatabase().execSQL("insert into upload_record(guid, uid, online, type, data) values (?,?,?,?,?)",
				new Object[] { info.getGuid(), info.getUid(), info.getOnline(), info.getType(), info.getData() });
	}

	public static List<UploadInfo> queryAll() {
		// Ordering by the autoincrement id returns records in insertion order; an empty table
		// yields an empty list.
		Cursor cursor = getDatabase().rawQuery("select guid, uid, online, type, data from upload_record order by _id", null);
		List<UploadInfo> list = new ArrayList<UploadInfo>();
		while (cursor.moveToNext()) {
			UploadInfo info = new UploadInfo();
			info.setGuid(cursor.getString(0));
			info.setUid(cursor.getString(1));
			info.setOnline(cursor.getString(2));
			info.setType(cursor.getString(3));
			info.setData(cursor.getString(4));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	/**
	 * Removes every row with this guid; each DataManager submit assigns a fresh random UUID.
	 */
	public static void deleteByGuid(String guid) {
		getDatabase().execSQL("delete from upload_record where guid = ?", new Object[] { guid });
	}
}
