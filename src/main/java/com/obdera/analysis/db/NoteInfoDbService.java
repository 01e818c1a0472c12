/*
 * Stores note records in NOTE_INFO and reads them back for a read-then-clear cycle. insert adds
 * one row with a random unguid. queryAll reads every row, with no order or limit, and notes each
 * _id in readIds. deleteAll passes those ids to DatabaseHelper.delete, so it relies on a prior
 * queryAll on this instance.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.bean.NoteInfo;

import java.util.ArrayList;
import java.util.UUID;

public class NoteInfoDbService {
	
	private SQLiteDatabase database;
	/** The _id of each row the last queryAll read, null before it runs. */
	private ArrayList<String> readIds;
	
	
	public NoteInfoDbService(Context context) {
		database = DatabaseHelper.getDatabase(context);
	}

	public void insert(NoteInfo noteInfo) {
		// The fourteen values line up with the fourteen columns and placeholders below; the final
		// one is a fresh UUID string used as the row's unguid.
		Object[] bindArgs = { noteInfo.getDataType(), noteInfo.getUserId(), noteInfo.getCwareId(), noteInfo.getVideoId(),
				noteInfo.getPlayPosition(), noteInfo.getNoteContent(), noteInfo.getJyId(), noteInfo.getRequestUrl(),
				noteInfo.getWebsite(), noteInfo.getOperDate(), noteInfo.getLatitude(),
				noteInfo.getAppKey(), noteInfo.getDeviceId(),
				UUID.randomUUID().toString() };
		try {
			database.execSQL("insert into NOTE_INFO(datatype, userid, cwareid, videoid, playposition, notecontent, jyid, requestutl,website, operdate, latitude, appkey, deviceid,unguid) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<NoteInfo> queryAll() {
		// No ORDER BY or LIMIT is used, so the whole table is loaded into memory at once.
		Cursor cursor = database.rawQuery("select datatype, userid, cwareid, videoid, playposition, notecontent, jyid, requestutl,website, operdate, latitude, appkey, deviceid, _id, unguid from NOTE_INFO", null);
		// readIds is reset before the empty check, so an empty table still leaves an empty id list
		// rather than the previous batch.
		readIds = new ArrayList<String>();
		// The result stays null unless the cursor holds at least one row, so callers must handle
		// null rather than an empty list.
		ArrayList<NoteInfo> list = null;
		if (cursor != null && cursor.getCount() > 0) {
			list = new ArrayList<NoteInfo>();
			while (cursor.moveToNext()) {
				NoteInfo noteInfo = new NoteInfo();
				noteInfo.setDataType(cursor.getString(0));
				noteInfo.setUserId(cursor.getString(1));
				noteInfo.setCwareId(cursor.getString(2));
				noteInfo.setVideoId(cursor.getString(3));
				noteInfo.setPlayPosition(cursor.getString(4));
				noteInfo.setNoteContent(cursor.getString(5));
				noteInfo.setJyId(cursor.getString(6));
				noteInfo.setRequestUrl(cursor.getString(7));
				noteInfo.setWebsite(cursor.getString(8));
				noteInfo.setOperDate(cursor.getString(9));
				noteInfo.setLatitude(cursor.getString(10));
				noteInfo.setAppKey(cursor.getString(11));
				noteInfo.setDeviceId(cursor.getString(12));
                String unguid = cursor.getString(cursor.getColumnIndex("unguid"));
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                readIds.add(_id);
                noteInfo.setUnguidAndId(unguid, _id);
				list.add(noteInfo);
			}
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	public void deleteAll() {
		try {
			// Passes the ids from the latest queryAll, so notes added after that read are not
			// among them.
			DatabaseHelper.delete(database, "NOTE_INFO", readIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
