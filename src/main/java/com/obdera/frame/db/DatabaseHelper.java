/*
 * Holds the app's single SQLiteDatabase behind a lazily created singleton. init must run before
 * any other call. It names the file after the "appname" config value, opens the database writable
 * and, on first creation, runs each SCHEMA statement. The other methods pass straight through to
 * that database, so transactions follow the SQLiteDatabase pattern: begin, mark successful, then
 * end in a finally block.
 */
package com.obdera.frame.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.frame.extra.ConfigManager;

/**
 * 应用主数据库(<appname>.db), 启动时init后全局使用
 */
public class DatabaseHelper {

	/**
	 * onUpgrade is empty, so raising VERSION alone changes no tables. SCHEMA entries added later
	 * only reach databases that are created after the change.
	 */
	private static final int VERSION = 1;

	/** 主库的表 */
	private static final String[] SCHEMA = {
			// 听课行为 (app UserActionService)
			"CREATE TABLE IF NOT EXISTS user_study_action (_id INTEGER PRIMARY KEY AUTOINCREMENT, cwareID TEXT, studyTime TEXT, videoPlayposition TEXT, duration TEXT, videoID TEXT, jyID TEXT, user_id TEXT)",
			"CREATE TABLE IF NOT EXISTS user_study_action_new (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, cwareID TEXT, videoID TEXT, p1 TEXT, p2 TEXT, sp TEXT, timeStart TEXT, timeEnd TEXT, rangeEnd TEXT, mediaType TEXT, duration TEXT, studyTime TEXT)",
			// 本地登录用户, UserPsw按uid加密 (login UserDao)
			"CREATE TABLE IF NOT EXISTS User (_id TEXT PRIMARY KEY, UserName TEXT, UserPsw TEXT, LastLoginTime TEXT)" };

	private static DatabaseHelper instance;

	private SQLiteDatabase database;

	private DatabaseHelper() {
	}

	public static synchronized DatabaseHelper getInstance() {
		if (instance == null)
			instance = new DatabaseHelper();
		return instance;
	}

	/**
	 * 打开数据库, 首次打开时建表
	 */
	public synchronized void init(Context context) {
		// Once the database is open, repeated calls are ignored, so the file name is fixed by the
		// config that was loaded before the first call.
		if (database != null)
			return;
		// ConfigManager must already be loaded. Without an "appname" key the concatenation yields
		// "null.db".
		String name = ConfigManager.getInstance().getProperty("appname") + ".db";
		database = new SQLiteOpenHelper(context, name, null, VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : SCHEMA) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public void execSQL(String sql) {
		database.execSQL(sql);
	}

	public void execSQL(String sql, Object[] args) {
		database.execSQL(sql, args);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return database.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return database.update(table, values, whereClause, whereArgs);
	}

	public Cursor rawQuery(String sql, String[] args) {
		return database.rawQuery(sql, args);
	}

	public Cursor query(String sql, String[] args) {
		return rawQuery(sql, args);
	}

	public void beginTransaction() {
		database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		database.endTransaction();
	}
}
