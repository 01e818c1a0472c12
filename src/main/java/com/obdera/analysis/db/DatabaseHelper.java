/*
 * Creates and opens the SQLite file analysis.db through a single lazily built helper, and removes
 * rows by _id. The first open of a new file runs onCreate, which executes every statement in
 * TABLES. All tables start with the _id key, and nine of the fourteen end with the shared COMMON
 * columns, so a record's fields line up with its table.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * 统计数据库 analysis.db: one table per record kind that AnalysisAgent collects and uploads.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Opens every column list with the autoincrement _id key that delete matches; each table keeps
	 * its own sequence of ids.
	 */
	private static final String ID = "_id integer primary key autoincrement, ";
	/**
	 * Closes a statement, parenthesis included, so it must come last. For example, "...operdate
	 * text, " + COMMON ends as "...operdate text, website text, latitude text, appkey text,
	 * deviceid text, unguid text)".
	 */
	private static final String COMMON = "website text, latitude text, appkey text, deviceid text, unguid text)";

	/**
	 * Every statement uses if not exists, so running one again is harmless. The register and two
	 * video tables name columns after the generic setters (action, uid, time, location), add
	 * sessionid and appversion, and have no website or appkey. SESSION_INFO's unique sessionid
	 * rejects a plain insert of a sessionid that is already stored.
	 */
	private static final String[] TABLES = {
			"create table if not exists USER_LOGIN_INFO(" + ID + "datatype text, userid text, username text, logindate text, " + COMMON,
			"create table if not exists PREVENT_USER_INFO(" + ID + "datatype text, userid text, username text, appkey text, netType text, system text, model text, systemversion text, appversion text, operator text, latitude text, deviceid text, operatedate text, unguid text)",
			"create table if not exists NOTE_INFO(" + ID + "datatype text, userid text, cwareid text, videoid text, playposition text, notecontent text, jyid text, requestutl text, operdate text, " + COMMON,
			"create table if not exists OPERAT_INFO(" + ID + "datatype text, userid text, cwareid text, videoid text, operatetype text, Beforetime text, aftertime text, speednum text, effect text, lighter text, contrast text, saturation text, requestutl text, operdate text, " + COMMON,
			"create table if not exists DELETE_VIDEO_INFO(" + ID + "datatype text, userid text, cwareid text, videoid text, deldate text, operdate text, " + COMMON,
			"create table if not exists DOWNLOAD_VIDEO_INFO(" + ID + "datatype text, userid text, cwareid text, videoid text, downdate text, operdate text, " + COMMON,
			"create table if not exists USER_BUY_CLASS_INFO(" + ID + "datatype text, userid text, subjectid text, courseid text, paydate text, operdate text, " + COMMON,
			"create table if not exists USER_BUY_BOOK_INFO(" + ID + "datatype text, userid text, bookid text, paydate text, operdate text, " + COMMON,
			"create table if not exists USER_ANSWER_INFO(" + ID + "datatype text, userid text, contenttype text, chapterid text, pageid text, themeid text, sitecourseid text, floor text, operdate text, " + COMMON,
			"create table if not exists USER_DO_PROBLEM_INFO(" + ID + "datatype text, userid text, courseid text, paperid text, pointid text, unitid text, questionid text, favid text, examdate text, operdate text, " + COMMON,
			"create table if not exists USER_REGISTER_INFO(" + ID + "sessionid text, action text, appversion text, location text, channel text, time text, uid text, username text, deviceid text)",
			"create table if not exists VIDEO_INFO(" + ID + "sessionid text, begintime text, cwareid text, action text, appversion text, ischarge text, location text, time text, requesturl text, protocol text, uid text, videoid text, deviceid text)",
			"create table if not exists VIDEO_PLAY_INFO(" + ID + "sessionid text, endtime text, cwareid text, action text, appversion text, playlen text, location text, time text, requesturl text, uid text, videoid text, deviceid text)",
			"create table if not exists SESSION_INFO(" + ID + "sessionid text unique, content text)" };

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, "analysis.db", null, 1);
	}

	/**
	 * Synchronized so two threads cannot build two helpers, and built on the application context
	 * so that no activity is held. Each call returns the helper's writable database.
	 */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance.getWritableDatabase();
	}

	/**
	 * Deletes the rows of table that a query read, by their _id (every row when ids is null, as
	 * nothing was read), so that a row stored since, or left out of the read, stays.
	 */
	static void delete(SQLiteDatabase database, String table, List<String> ids) {
		if (ids == null) {
			// table is pasted into the SQL text, so it must be one of the names created in TABLES.
			database.execSQL("delete from " + table);
		} else {
			// Runs one statement per id, with the id bound as a parameter. An empty list deletes
			// nothing, and an id that repeats or is already gone matches no row.
			for (String id : ids) {
				database.execSQL("delete from " + table + " where _id = ?", new Object[] { id });
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : TABLES) {
			db.execSQL(sql);
		}
	}

	/**
	 * SQLiteOpenHelper calls this only when the version given to the constructor, 1, rises above
	 * the stored one. onCreate does not run then, so a table added to TABLES reaches an existing
	 * database only through code here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
