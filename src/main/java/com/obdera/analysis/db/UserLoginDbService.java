/*
 * Stores login records in USER_LOGIN_INFO for a read-then-clear cycle. insert writes one row with
 * a random unguid. queryAll loads all rows, with no order or limit, notes their _id values in
 * readIds, and returns null when the table is empty. deleteAll passes the noted ids to
 * DatabaseHelper.delete, so it relies on a prior queryAll on the same instance.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.bean.LoginRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 登录信息数据库操作类
 * 
 */
public class UserLoginDbService {

	private SQLiteDatabase database;
	/** The _id of each row the last queryAll read, null before it runs. */
	private ArrayList<String> readIds;
	
	public UserLoginDbService(Context context) {
		database = DatabaseHelper.getDatabase(context);
	}

	public void insert(LoginRecord loginRecord) {
		// The nine values match the nine columns in the statement below, in the same order; the
		// last is a new UUID string used as the row's unguid.
		Object[] bindArgs = { loginRecord.getDataType(),loginRecord.getUserId(),
				loginRecord.getUserName(), loginRecord.getLoginDate(), loginRecord.getWebsite(),
				loginRecord.getLatitude(), loginRecord.getAppKey(), loginRecord.getDeviceId(),UUID.randomUUID().toString() };
		try {
			database.execSQL("insert into USER_LOGIN_INFO(datatype, userid,username, logindate, website, latitude, appkey, deviceid,unguid) values (?,?,?,?,?,?,?,?,?)", bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<LoginRecord> queryAll() {
		// Every row is read in one pass; _id and unguid are at positions 8 and 9.
		Cursor cursor = database.rawQuery("select datatype, userid,username, logindate, website, latitude, appkey, deviceid, _id,unguid from USER_LOGIN_INFO", null);
		// Reset before the empty check, so an empty table leaves no stale ids.
		readIds = new ArrayList<String>();
		// Stays null unless at least one row is read, so callers must check for null.
		List<LoginRecord> list = null;
		if (cursor != null && cursor.getCount() > 0) {
			list = new ArrayList<LoginRecord>();
			while (cursor.moveToNext()) {
				LoginRecord loginRecord = new LoginRecord();
				loginRecord.setDataType(cursor.getString(0));
				loginRecord.setUserId(cursor.getString(1));
				loginRecord.setUserName(cursor.getString(2));
				loginRecord.setLoginDate(cursor.getString(3));
				loginRecord.setWebsite(cursor.getString(4));
				loginRecord.setLatitude(cursor.getString(5));
				loginRecord.setAppKey(cursor.getString(6));
				loginRecord.setDeviceId(cursor.getString(7));
                String unguid = cursor.getString(cursor.getColumnIndex("unguid"));
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                readIds.add(_id);
                loginRecord.setUnguidAndId(unguid, _id);
				list.add(loginRecord);
			}
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	public void deleteAll() {
		try {
			// Only ids seen by the latest queryAll are passed, so later logins are not included.
			DatabaseHelper.delete(database, "USER_LOGIN_INFO", readIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
