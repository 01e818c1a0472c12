/*
 * Creates the jpush_history table in jpush_history.db at the version the caller passes in.
 */
package com.obdera.frame.jpush.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推送历史数据库，表jpush_history
 */
public class JPushHistoryDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "jpush_history.db";

	public JPushHistoryDbHelper(Context context, int version) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// state defaults to 0, which JpushMsgDao reads as unread. The column names match the ones
		// JpushMsgDao reads and writes.
		db.execSQL("CREATE TABLE IF NOT EXISTS jpush_history ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, date INTEGER, package TEXT, "
				+ "publisher TEXT, action TEXT, message TEXT, data TEXT, state INTEGER DEFAULT 0, "
				+ "title TEXT, url TEXT, uid TEXT, categoryName TEXT, pushCategory TEXT, "
				+ "pushDate TEXT, pushID TEXT, pushStyle TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase drops the table and recreates it, so all stored history is lost.
		db.execSQL("DROP TABLE IF EXISTS jpush_history");
		onCreate(db);
	}
}
