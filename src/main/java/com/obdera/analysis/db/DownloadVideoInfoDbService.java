/*
 * Stores video download records in DOWNLOAD_VIDEO_INFO for a read-then-clear cycle. insert adds
 * one row with a fresh random unguid. queryAll returns at most 50 rows, ordered by downdate, and
 * remembers each row's _id in readIds. deleteAll passes those remembered ids to
 * DatabaseHelper.delete, so calling it before queryAll, or twice after one read, works from stale
 * or null ids.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.bean.DownloadRecord;

import java.util.ArrayList;
import java.util.UUID;

public class DownloadVideoInfoDbService {

	private SQLiteDatabase database;
	/** The _id of each row the last queryAll read, null before it runs. */
	private ArrayList<String> readIds;
	
	public DownloadVideoInfoDbService(Context context) {
		database = DatabaseHelper.getDatabase(context);
	}

	public void insert(DownloadRecord downloadRecord) {
		// The values follow the column order of the insert statement, eleven for eleven, ending
		// with a new random UUID string as the row's unguid.
		Object[] bindArgs = { downloadRecord.getDataType(), downloadRecord.getUserId(), downloadRecord.getCwareId(), downloadRecord.getVideoId(),
				downloadRecord.getDownDate(), downloadRecord.getWebsite(), downloadRecord.getOperDate(), downloadRecord.getLatitude(),downloadRecord.getAppKey(), downloadRecord.getDeviceId(), UUID.randomUUID().toString() };
		try {
			database.execSQL("insert into DOWNLOAD_VIDEO_INFO(datatype, userid, cwareid, videoid, downdate, website, operdate, latitude, appkey, deviceid,unguid) values (?,?,?,?,?,?,?,?,?,?,?)", bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<DownloadRecord> queryAll() {
		// The sort is on downdate, not operdate as in some sibling tables. With 80 rows stored,
		// the 50 latest by downdate come back and 30 stay unread and untracked.
		Cursor cursor = database.rawQuery("select datatype, userid, cwareid, videoid, downdate,website, operdate, latitude, appkey, deviceid, _id,unguid from DOWNLOAD_VIDEO_INFO order by downdate desc limit 0,50", null);
		// The list is reset on each read, so ids from an earlier call never mix with the current
		// batch.
		readIds = new ArrayList<String>();
		ArrayList<DownloadRecord> list = new ArrayList<DownloadRecord>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				DownloadRecord downloadRecord = new DownloadRecord();
				downloadRecord.setDataType(cursor.getString(0));
				downloadRecord.setUserId(cursor.getString(1));
				downloadRecord.setCwareId(cursor.getString(2));
				downloadRecord.setVideoId(cursor.getString(3));
				downloadRecord.setDownDate(cursor.getString(4));
				downloadRecord.setWebsite(cursor.getString(5));
				downloadRecord.setOperDate(cursor.getString(6));
				downloadRecord.setLatitude(cursor.getString(7));
				downloadRecord.setAppKey(cursor.getString(8));
				downloadRecord.setDeviceId(cursor.getString(9));
                String unguid = cursor.getString(cursor.getColumnIndex("unguid"));
                // _id and unguid (indexes 10 and 11) are looked up by column name; the other ten
                // fields are read by position.
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                readIds.add(_id);
				downloadRecord.setUnguidAndId(unguid, _id);
				list.add(downloadRecord);
			}
			cursor.close();
		}
		
		return list;
	}

	public void deleteAll() {
		try {
			// Only the ids gathered by the latest queryAll are handed over, not the table as a
			// whole.
			DatabaseHelper.delete(database, "DOWNLOAD_VIDEO_INFO", readIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


}
