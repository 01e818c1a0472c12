/*
 * Keeps registration records in the USER_REGISTER_INFO table of the shared database until they are
 * sent. insert binds the nine record fields as parameters; queryAll builds a RegisterRecord for
 * every row and notes each row's _id in readIds; deleteAll hands those ids to
 * DatabaseHelper.delete. So queryAll has to run before deleteAll, and rows inserted between the
 * two calls are not among the ids passed.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.entity.RegisterRecord;

import java.util.ArrayList;

/**
 * 注册信息数据库操作类
 */
public class UserRegisterDbService {

	private SQLiteDatabase database;
	/** The _id of each row the last queryAll read, null before it runs. */
	private ArrayList<String> readIds;

	public UserRegisterDbService(Context context) {
		database = DatabaseHelper.getDatabase(context);
	}

	public void insert(RegisterRecord record) {
		// The order here must match the column list of the insert below, one value for each ?
		// placeholder.
		Object[] bindArgs = { record.getSessionId(), record.getAction(), record.getAppVersion(), record.getLocation(),
				record.getChannel(), record.getTime(), record.getUid(), record.getUserName(), record.getDeviceId() };
		try {
			database.execSQL("insert into USER_REGISTER_INFO(sessionid, action, appversion, location, channel, time, uid, username, deviceid) values (?,?,?,?,?,?,?,?,?)", bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<RegisterRecord> queryAll() {
		// The cursor indexes below follow this select list, with _id last at 9, so changing the
		// list means changing the indexes too.
		Cursor cursor = database.rawQuery("select sessionid, action, appversion, location, channel, time, uid, username, deviceid, _id from USER_REGISTER_INFO", null);
		// Replaced on every call, so deleteAll only ever sees the ids of the latest read.
		readIds = new ArrayList<String>();
		ArrayList<RegisterRecord> list = new ArrayList<RegisterRecord>();
		while (cursor.moveToNext()) {
			RegisterRecord record = new RegisterRecord();
			record.setSessionId(cursor.getString(0));
			record.setAction(cursor.getString(1));
			record.setAppVersion(cursor.getString(2));
			record.setLocation(cursor.getString(3));
			record.setChannel(cursor.getString(4));
			record.setTime(cursor.getString(5));
			record.setUid(cursor.getString(6));
			record.setUserName(cursor.getString(7));
			record.setDeviceId(cursor.getString(8));
			list.add(record);
			readIds.add(cursor.getString(9));
		}
		cursor.close();
		return list;
	}

	public void deleteAll() {
		try {
			DatabaseHelper.delete(database, "USER_REGISTER_INFO", readIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
