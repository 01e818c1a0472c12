/*
 * Stores video deletion records in DELETE_VIDEO_INFO and reads them back in batches for a
 * read-then-clear cycle. insert writes one row with a fresh unguid. queryAll reads at most 50
 * rows, newest operdate first, and records their _id values in readIds. deleteAll hands exactly
 * those ids to DatabaseHelper.delete, so it must follow a queryAll on the same instance, and rows
 * inserted after that read are not among the ids passed.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.bean.DeleteRecord;

import java.util.ArrayList;
import java.util.UUID;

public class DeleteInfoDbService  {

	private SQLiteDatabase database;
	/** The _id of each row the last queryAll read, null before it runs. */
	private ArrayList<String> readIds;
	
	public DeleteInfoDbService(Context context) {
		database = DatabaseHelper.getDatabase(context);
	}

	public void insert(DeleteRecord deleteRecord) {
		// The values follow the same order as the column list in the statement below, eleven for
		// eleven. The last is a new random UUID string, so each inserted row gets its own unguid.
		Object[] bindArgs = { deleteRecord.getDataType(), deleteRecord.getUserId(), deleteRecord.getCwareId(), deleteRecord.getVideoId(),
				deleteRecord.getDelDate(), deleteRecord.getWebsite(), deleteRecord.getOperDate(), deleteRecord.getLatitude(),deleteRecord.getAppKey(), deleteRecord.getDeviceId(), UUID.randomUUID().toString() };
		try {
			database.execSQL("insert into DELETE_VIDEO_INFO(datatype, userid, cwareid, videoid, deldate, website, operdate, latitude, appkey, deviceid,unguid) values (?,?,?,?,?,?,?,?,?,?,?)", bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<DeleteRecord> queryAll() {
		// With 120 rows stored, only the 50 with the latest operdate are read; the other 70 are
		// neither returned nor recorded in readIds.
		Cursor cursor = database.rawQuery("select datatype, userid, cwareid, videoid, deldate, website, operdate, latitude, appkey, deviceid, _id, unguid from DELETE_VIDEO_INFO  order by operdate desc limit 0,50", null);
		// The list is replaced on every call, so deleteAll works from the latest read only, and an
		// empty table leaves it empty rather than null.
		readIds = new ArrayList<String>();
		ArrayList<DeleteRecord> list = new ArrayList<DeleteRecord>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				DeleteRecord deleteRecord = new DeleteRecord();
				deleteRecord.setDataType(cursor.getString(0));
				deleteRecord.setUserId(cursor.getString(1));
				deleteRecord.setCwareId(cursor.getString(2));
				deleteRecord.setVideoId(cursor.getString(3));
				deleteRecord.setDelDate(cursor.getString(4));
				deleteRecord.setWebsite(cursor.getString(5));
				deleteRecord.setOperDate(cursor.getString(6));
				deleteRecord.setLatitude(cursor.getString(7));
				deleteRecord.setAppKey(cursor.getString(8));
				deleteRecord.setDeviceId(cursor.getString(9));
                String unguid = cursor.getString(cursor.getColumnIndex("unguid"));
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                readIds.add(_id);
				deleteRecord.setUnguidAndId(unguid, _id);
				list.add(deleteRecord);
			}
			cursor.close();
		}

		return list;
	}

	public void deleteAll() {
		try {
			// Before any queryAll has run, readIds is still null, and that null is what gets
			// passed here.
			DatabaseHelper.delete(database, "DELETE_VIDEO_INFO", readIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
