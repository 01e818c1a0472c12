/*
 * Opens personal_clock.db at schema version 1 and creates two tables: one for clock entries and
 * one for verification codes stored by phone number. An upgrade drops and recreates both tables,
 * so all stored rows are lost whenever VERSON rises.
 */
package com.obdera.medfy.phone.personal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 个人中心数据库
 */
public class PersonalDbHelper extends SQLiteOpenHelper {

	private static final int VERSON = 1;
	private static final String DATABASE_NAME = "personal_clock.db";
	private static PersonalDbHelper instance;

	private PersonalDbHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSON);
	}

	/**
	 * The first caller's context is kept for the rest of the process, and later contexts are
	 * ignored.
	 */
	public static PersonalDbHelper getInstance(Context context) {
		if (instance == null)
			instance = new PersonalDbHelper(context);
		return instance;
	}

	/**
	 * Runs only when the database file does not exist yet; the user_verfycode columns must match
	 * the keys that VerifyCodeDao writes and selects.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建闹钟表
		db.execSQL("CREATE TABLE IF NOT EXISTS personal_clock("+
		"_id integer primary key autoincrement,"+
		"clockTag TEXT,"+
		" clockName TEXT,"+
		"clockTime TEXT,"+
		" isOpen TEXT,"+
		"clockRepeat TEXT,"+
		"isVisble TEXT)");
		//创建验证码表
		db.execSQL("CREATE TABLE IF NOT EXISTS user_verfycode(" + 
		          "_id integer primary key autoincrement,"+ 
				  "phoneNumber TEXT," + 
		          " verfyCode TEXT," + 
				  "ptime TEXT)");	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS personal_clock");
		db.execSQL("DROP TABLE IF EXISTS user_verfycode");
		onCreate(db);
	}
}
