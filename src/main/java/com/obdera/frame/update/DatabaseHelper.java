/*
 * Keeps one process-wide SQLite helper for the database that stores download progress, with one
 * row per download path and thread id holding that thread's written byte count.
 */
package com.obdera.frame.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, "appprogress.db", null, 1);
	}

	/**
	 * The first context passed creates the instance; later calls reuse it and ignore their
	 * argument.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db
				.execSQL("CREATE TABLE IF NOT EXISTS download_temp (_id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops all saved progress instead of migrating it.
		db.execSQL("DROP TABLE IF EXISTS download_temp");
		onCreate(db);
	}
}
