/*
 * Reads problem-solving records from USER_DO_PROBLEM_INFO and clears them. There is no insert in
 * this class. queryAll returns at most the 50 rows with the latest operdate. deleteAll removes the
 * whole table by plain SQL, not just the rows that were read.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.bean.UserDoProblemInfo;

import java.util.ArrayList;

/**
 * 做题信息数据库操作类
 * 
 */
public class UserDoProblemInfoDbService {
	/**
	 * Within this class the context is used only to open the database in the constructor.
	 */
	private Context context;
	private SQLiteDatabase database;

	public UserDoProblemInfoDbService(Context context) {
		this.context = context;
		database = DatabaseHelper.getDatabase(this.context);
	}

	public ArrayList<UserDoProblemInfo> queryAll() {
		// With 70 rows stored, only the 50 newest by operdate come back. _id and unguid are at
		// positions 14 and 15.
		Cursor cursor = database
				.rawQuery(
						"select datatype, userid, courseid, paperid, pointid, unitid, questionid, favid, examdate, operdate, website, latitude, appkey, deviceid, _id,unguid from USER_DO_PROBLEM_INFO  order by operdate desc limit 0,50",
						null);

		// Created up front, so an empty table yields an empty list, not null.
		ArrayList<UserDoProblemInfo> list = new ArrayList<UserDoProblemInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				UserDoProblemInfo userDoProblemInfo = new UserDoProblemInfo();
				userDoProblemInfo.setDataType(cursor.getString(0));
				userDoProblemInfo.setUserId(cursor.getString(1));
				userDoProblemInfo.setCourseId(cursor.getString(2));
				userDoProblemInfo.setPaperId(cursor.getString(3));
				userDoProblemInfo.setPointId(cursor.getString(4));
				userDoProblemInfo.setUnitId(cursor.getString(5));
				userDoProblemInfo.setQuestionId(cursor.getString(6));
				userDoProblemInfo.setFavId(cursor.getString(7));
				userDoProblemInfo.setExamDate(cursor.getString(8));
				userDoProblemInfo.setOperDate(cursor.getString(9));
				userDoProblemInfo.setWebsite(cursor.getString(10));
				userDoProblemInfo.setLatitude(cursor.getString(11));
				userDoProblemInfo.setAppKey(cursor.getString(12));
				userDoProblemInfo.setDeviceId(cursor.getString(13));
                // Looked up by name; the first fourteen fields use positions 0 to 13.
                String unguid = cursor.getString(cursor.getColumnIndex("unguid"));
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                userDoProblemInfo.setUnguidAndId(unguid, _id);
				list.add(userDoProblemInfo);
			}
			cursor.close();
		}

		return list;

	}

	public void deleteAll() {
		try {
			// Deletes every row, including any beyond the 50 that queryAll returns, so a read
			// followed by this call removes rows that were never returned.
			database.execSQL("delete from USER_DO_PROBLEM_INFO ");
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}
