/*
 * Stores login-blocking records with device and app details in PREVENT_USER_INFO for a
 * read-then-clear cycle. insert writes one row whose unguid is a random UUID. queryAll loads all
 * rows, with no order or limit, and records each _id in readIds. deleteAll passes those ids to
 * DatabaseHelper.delete, so it depends on queryAll having run first on this instance. Callers must
 * also expect queryAll to return null when nothing is stored.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.bean.PreventLoginRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PreventUserInfoDbService {

	private SQLiteDatabase database;
	/** The _id of each row the last queryAll read, null before it runs. */
	private ArrayList<String> readIds;
	
	public PreventUserInfoDbService(Context context) {
		database = DatabaseHelper.getDatabase(context);
	}

	public void insert(PreventLoginRecord preventLoginRecord) {
		// Fourteen values in the same order as the fourteen columns in the statement; operatedate
		// comes thirteenth and the generated UUID fourteenth.
		Object[] bindArgs = {preventLoginRecord.getDataType(), preventLoginRecord.getUserId(),
				preventLoginRecord.getUserName(), preventLoginRecord.getAppKey(),
				preventLoginRecord.getNetType(), preventLoginRecord.getSystem(),
				preventLoginRecord.getModel(), preventLoginRecord.getSystemVersion(),
				preventLoginRecord.getAppVersion(),preventLoginRecord.getOperator(),
				preventLoginRecord.getLatitude(), preventLoginRecord.getDeviceId(),
				preventLoginRecord.getOperateDate(), UUID.randomUUID().toString()};
		try {
			database.execSQL("insert into PREVENT_USER_INFO(datatype, userid, username, appkey, netType, system, model, systemversion, appversion, operator, latitude, deviceid, operatedate,unguid) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<PreventLoginRecord> queryAll() {
		// The whole table is read in one pass; nothing limits its size.
		Cursor cursor = database.rawQuery("select datatype, userid, username, appkey, netType, system, model, systemversion, appversion, operator, latitude, deviceid, operatedate, _id, unguid from PREVENT_USER_INFO", null);
		// Cleared before the cursor is checked, so an empty table produces an empty id list, not
		// the previous one.
		readIds = new ArrayList<String>();
		// The result is null, not an empty list, when the cursor is null or has no rows.
		List<PreventLoginRecord> list = null;
		if (cursor != null && cursor.getCount() > 0) {
			list = new ArrayList<PreventLoginRecord>();
			while (cursor.moveToNext()) {
				PreventLoginRecord preventLoginRecord = new PreventLoginRecord();
				preventLoginRecord.setDataType(cursor.getString(0));
				preventLoginRecord.setUserId(cursor.getString(1));
				preventLoginRecord.setUserName(cursor.getString(2));
				preventLoginRecord.setAppKey(cursor.getString(3));
				preventLoginRecord.setNetType(cursor.getString(4));
				preventLoginRecord.setSystem(cursor.getString(5));
				preventLoginRecord.setModel(cursor.getString(6));
				preventLoginRecord.setSystemVersion(cursor.getString(7));
				preventLoginRecord.setAppVersion(cursor.getString(8));
				preventLoginRecord.setOperator(cursor.getString(9));
				preventLoginRecord.setLatitude(cursor.getString(10));
				preventLoginRecord.setDeviceId(cursor.getString(11));
				preventLoginRecord.setOperateDate(cursor.getString(12));
                String unguid = cursor.getString(cursor.getColumnIndex("unguid"));
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                // _id is read as text and stored exactly as the cursor returns it.
                readIds.add(_id);
				preventLoginRecord.setUnguidAndId(unguid, _id);
				list.add(preventLoginRecord);
			}
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	public void deleteAll() {
		try {
			// Only the rows seen by the last queryAll are targeted.
			DatabaseHelper.delete(database, "PREVENT_USER_INFO", readIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
