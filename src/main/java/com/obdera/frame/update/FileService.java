/*
 * Reads and writes per-thread download progress in the download_temp table, keyed by download path
 * and thread id. saveProgress inserts one row per thread, updateProgress then changes a row's byte
 * count as data arrives, deleteProgress removes every row for a path, and getProgress reads the
 * rows back as a thread-id to byte-count map.
 */
package com.obdera.frame.update;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class FileService {

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public FileService(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
		// Opened once per instance and kept open until close is called.
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	/**
	 * Always returns a map: it is empty when there are no rows or the query throws.
	 */
	public Map<Integer, Integer> getProgress(String downpath) {
		Cursor cursor = null;
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		try {
			cursor = database
					.rawQuery(
							"select threadid, downlength from download_temp where downpath=?",
							new String[] { downpath });
			while (cursor.moveToNext()) {
				data.put(cursor.getInt(0), cursor.getInt(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * 保存下载的进度，map的key为线程id，value为已下载长度
	 */
	public void saveProgress(String downpath, Map<Integer, Integer> map) {
		// A single transaction writes all thread rows together or none of them; unlike the other
		// methods, exceptions here reach the caller.
		database.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				database
						.execSQL(
								"insert into download_temp(downpath, threadid, downlength) values(?,?,?)",
								new Object[] { downpath, entry.getKey(),
										entry.getValue() });
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * An UPDATE with no matching row changes nothing, so saveProgress must have inserted the rows
	 * first.
	 */
	public void updateProgress(String downpath, int threadid, int pos) {
		try {
			database
					.execSQL(
							"update download_temp set downlength=? where downpath=? and threadid=?",
							new Object[] { pos, downpath, threadid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteProgress(String downpath) {
		try {
			database
					.execSQL("delete from download_temp where downpath=?", new Object[] { downpath });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
