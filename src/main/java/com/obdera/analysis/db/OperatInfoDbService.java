/*
 * Stores playback operation records in OPERAT_INFO, the widest of these tables at nineteen stored
 * columns, for a read-then-clear cycle. insert writes one row with a random unguid. queryAll reads
 * at most the 50 rows with the latest operdate and keeps their _id values in readIds. deleteAll
 * passes those ids to DatabaseHelper.delete, so it depends on a preceding queryAll on the same
 * instance, and rows beyond the first 50 remain for the next round.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.bean.OperatInfo;

import java.util.ArrayList;
import java.util.UUID;

public class OperatInfoDbService {

	private SQLiteDatabase database;
	/** The _id of each row the last queryAll read, null before it runs. */
	private ArrayList<String> readIds;
	
	public OperatInfoDbService(Context context) {
		database = DatabaseHelper.getDatabase(context);
	}

	public void insert(OperatInfo operatInfo) {
		// The nineteen values match the nineteen columns and placeholders of the statement below,
		// position by position. Adding a field means changing all three lists together, or the
		// values land in the wrong columns. The last value is a new UUID string.
		Object[] bindArgs = { operatInfo.getDataType(), operatInfo.getUserId(), operatInfo.getCwareId(),
				operatInfo.getVideoId(), operatInfo.getOperateType(), operatInfo.getBeforeTime(),
				operatInfo.getAfterTime(), operatInfo.getSpeedNum(), operatInfo.getEffect(),
				operatInfo.getLighter(), operatInfo.getContrast(), operatInfo.getSaturation(),
				operatInfo.getRequestUrl(), operatInfo.getWebsite(), operatInfo.getOperDate(),
				operatInfo.getLatitude(), operatInfo.getAppKey(), operatInfo.getDeviceId(),
				UUID.randomUUID().toString() };
		try {
			database.execSQL("insert into OPERAT_INFO(datatype, userid, cwareid, videoid, operatetype, Beforetime, aftertime, speednum, effect, lighter, contrast,saturation, requestutl,website, operdate, latitude, appkey, deviceid,unguid) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<OperatInfo> queryAll() {
		// With 130 rows, one read returns the 50 latest by operdate. After deleteAll, the next
		// read takes the next 50, and so on.
		Cursor cursor = database.rawQuery("select datatype, userid, cwareid, videoid, operatetype, Beforetime, aftertime, speednum, effect, lighter, contrast,saturation, requestutl,website, operdate, latitude, appkey, deviceid, _id, unguid from OPERAT_INFO  order by operdate desc limit 0,50", null);
		readIds = new ArrayList<String>();
		ArrayList<OperatInfo> list = new ArrayList<OperatInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				OperatInfo operatInfo = new OperatInfo();
				// Positions 0 to 17 follow the select list. _id and unguid, at 18 and 19, are
				// fetched by name below.
				operatInfo.setDataType(cursor.getString(0));
				operatInfo.setUserId(cursor.getString(1));
				operatInfo.setCwareId(cursor.getString(2));
				operatInfo.setVideoId(cursor.getString(3));
				operatInfo.setOperateType(cursor.getString(4));
				operatInfo.setBeforeTime(cursor.getString(5));
				operatInfo.setAfterTime(cursor.getString(6));
				operatInfo.setSpeedNum(cursor.getString(7));
				operatInfo.setEffect(cursor.getString(8));
				operatInfo.setLighter(cursor.getString(9));
				operatInfo.setContrast(cursor.getString(10));
				operatInfo.setSaturation(cursor.getString(11));
				operatInfo.setRequestUrl(cursor.getString(12));
				operatInfo.setWebsite(cursor.getString(13));
				operatInfo.setOperDate(cursor.getString(14));
				operatInfo.setLatitude(cursor.getString(15));
				operatInfo.setAppKey(cursor.getString(16));
				operatInfo.setDeviceId(cursor.getString(17));
                String unguid = cursor.getString(cursor.getColumnIndex("unguid"));
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                // Every id collected here becomes part of what deleteAll passes on.
                readIds.add(_id);
				operatInfo.setUnguidAndId(unguid, _id);
				list.add(operatInfo);
			}
			cursor.close();
		}
		
		return list;
	}

	public void deleteAll() {
		try {
			// Ids from the most recent read only; readIds is null if queryAll has not yet run.
			DatabaseHelper.delete(database, "OPERAT_INFO", readIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
