/*
 * Stores class purchase records in USER_BUY_CLASS_INFO for a read-then-clear cycle. insert adds
 * one row with a random unguid. queryAll reads every row, with no order or limit, returns an empty
 * list when there are none, and records each _id in readIds. deleteAll passes those ids to
 * DatabaseHelper.delete, so it must come after a queryAll on the same instance, and purchases
 * inserted in between are not among the ids passed.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.bean.ClassPurchaseRecord;

import java.util.ArrayList;
import java.util.UUID;

public class UserBuyClassInfoDbService {

	private SQLiteDatabase database;
	/** The _id of each row the last queryAll read, null before it runs. */
	private ArrayList<String> readIds;
	
	public UserBuyClassInfoDbService(Context context) {
		database = DatabaseHelper.getDatabase(context);
	}

	public void insert(ClassPurchaseRecord classPurchaseRecord) {
		// The eleven values follow the column order of the insert statement; the last is a fresh
		// UUID string, so each stored row has its own unguid.
		Object[] bindArgs = { classPurchaseRecord.getDataType(), classPurchaseRecord.getUserId(), classPurchaseRecord.getSubjectId(),
				classPurchaseRecord.getCourseId(), classPurchaseRecord.getPayDate(), classPurchaseRecord.getOperDate(), classPurchaseRecord.getWebsite(),
				classPurchaseRecord.getLatitude(),classPurchaseRecord.getAppKey(), classPurchaseRecord.getDeviceId(), UUID.randomUUID().toString() };
		try {
			database.execSQL("insert into USER_BUY_CLASS_INFO(datatype, userid, subjectid, courseid, paydate, operdate, website, latitude, appkey, deviceid,unguid) values (?,?,?,?,?,?,?,?,?,?,?)", bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<ClassPurchaseRecord> queryAll() {
		// All rows are read at once. _id and unguid come at positions 10 and 11.
		Cursor cursor = database.rawQuery("select datatype, userid, subjectid, courseid, paydate, operdate, website, latitude, appkey, deviceid, _id,unguid from USER_BUY_CLASS_INFO", null);
		// A new list on each call means deleteAll acts only on the latest batch, and an empty read
		// leaves it empty rather than null.
		readIds = new ArrayList<String>();
		ArrayList<ClassPurchaseRecord> list = new ArrayList<ClassPurchaseRecord>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ClassPurchaseRecord classPurchaseRecord = new ClassPurchaseRecord();
				classPurchaseRecord.setDataType(cursor.getString(0));
				classPurchaseRecord.setUserId(cursor.getString(1));
				classPurchaseRecord.setSubjectId(cursor.getString(2));
				classPurchaseRecord.setCourseId(cursor.getString(3));
				classPurchaseRecord.setPayDate(cursor.getString(4));
				classPurchaseRecord.setOperDate(cursor.getString(5));
				classPurchaseRecord.setWebsite(cursor.getString(6));
				classPurchaseRecord.setLatitude(cursor.getString(7));
				classPurchaseRecord.setAppKey(cursor.getString(8));
				classPurchaseRecord.setDeviceId(cursor.getString(9));
                String unguid = cursor.getString(cursor.getColumnIndex("unguid"));
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                // Each id added here is one that deleteAll will pass on.
                readIds.add(_id);
                classPurchaseRecord.setUnguidAndId(unguid, _id);
				list.add(classPurchaseRecord);
			}
			cursor.close();
		}
		
		return list;
	}

	public void deleteAll() {
		try {
			// readIds is null if queryAll was never called on this instance.
			DatabaseHelper.delete(database, "USER_BUY_CLASS_INFO", readIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
