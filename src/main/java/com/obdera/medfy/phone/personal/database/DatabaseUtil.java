/*
 * Wraps a SQLiteDatabase that subclasses open through openDatabase, and sends inserts, raw queries
 * and statements through getDatabase so the handle is reopened when needed. Every operation logs
 * and swallows its failures and returns 0, an empty cursor or nothing instead of throwing.
 */
package com.obdera.medfy.phone.personal.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obdera.frame.log.Logger2;

/**
 * 数据库的基本操作
 */
public abstract class DatabaseUtil {

	/**
	 * Assigned by subclasses in openDatabase; insert and execute read it through a local variable
	 * of the same name.
	 */
	protected SQLiteDatabase database = null;

	private static String logTag = "DatabaseUtil";

	public abstract void openDatabase();

	/**
	 * Column names of the empty fallback cursor that query returns when no result can be produced.
	 */
	public String[] defaultColumns = new String[] { "default" };

	public SQLiteDatabase getDatabase() {
		try {
			// Reopens when there is no handle, it is closed, or it is read-only, because insert
			// and execute skip read-only handles. Open errors are only logged, so the caller can
			// still get null or a closed database.
			if (database == null || !database.isOpen() || database.isReadOnly()) {
				openDatabase();
			}
		} catch (SQLiteException e) {
			Logger2.error(logTag, e.toString());
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Logger2.error(logTag, e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			logError(e.toString());
			e.printStackTrace();
		}
		if (database == null || !database.isOpen()) {
			logError("数据库实例为空或未打开");
		}
		return database;
	}

	private void logError(String message) {
		Logger2.error(logTag, message);
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, or 0 when no writable database is available
	 * or an exception is caught.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		SQLiteDatabase database = getDatabase();
		if ((database != null) && (!database.isReadOnly())) {
			try {
				return database.insert(table, nullColumnHack, values);
			} catch (SQLiteException e) {
				logError(e.toString());
				e.printStackTrace();
			} catch (IllegalStateException e) {
				logError(e.toString());
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				logError(e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				logError(e.toString());
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Never returns null: a missing database or a failed query yields an empty cursor with
	 * defaultColumns, so callers can still call getCount and close.
	 */
	public Cursor query(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			try {
				return db.rawQuery(sql, selectionArgs);
			} catch (SQLiteException e) {
				logError(e.toString());
				e.printStackTrace();
			} catch (IllegalStateException e) {
				logError(e.toString());
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				logError(e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				logError(e.toString());
				e.printStackTrace();
			}
		}
		return new MatrixCursor(defaultColumns);
	}

	/**
	 * Does nothing but log when the database is missing or read-only, or when the statement fails.
	 */
	public void execute(String sql, Object[] bindArgs) {
		SQLiteDatabase database = getDatabase();
		if ((database != null) && (!database.isReadOnly())) {
			try {
				database.execSQL(sql, bindArgs);
			} catch (SQLiteException e) {
				logError(e.toString());
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				logError(e.toString());
				e.printStackTrace();
			} catch (IllegalStateException e) {
				logError(e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				logError(e.toString());
				e.printStackTrace();
			}
		}
	}
}
