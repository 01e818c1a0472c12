/*
 * Reads answer records from USER_ANSWER_INFO and clears them. This service has no insert and keeps
 * no readIds. queryAll returns every row, with no order or limit, and gives an empty list when
 * nothing is stored. deleteAll empties the whole table regardless of what was read.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.bean.UserAnswerInfo;

import java.util.ArrayList;

public class UserAnswerInfoDbService {

	private SQLiteDatabase database;
	
	public UserAnswerInfoDbService(Context context) {
		database = DatabaseHelper.getDatabase(context);
	}

	public ArrayList<UserAnswerInfo> queryAll() {
		// _id and unguid come last in the select list, at positions 13 and 14.
		Cursor cursor = database.rawQuery("select datatype, userid, contenttype, chapterid, pageid, themeid, sitecourseid, floor, operdate, website, latitude, appkey, deviceid, _id, unguid from USER_ANSWER_INFO", null);
		// The list is created up front, so an empty table gives an empty list, never null.
		ArrayList<UserAnswerInfo> list = new ArrayList<UserAnswerInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				UserAnswerInfo userAnswerInfo = new UserAnswerInfo();
				userAnswerInfo.setDataType(cursor.getString(0));
				userAnswerInfo.setUserId(cursor.getString(1));
				userAnswerInfo.setContentType(cursor.getString(2));
				userAnswerInfo.setChapterId(cursor.getString(3));
				userAnswerInfo.setPageId(cursor.getString(4));
				userAnswerInfo.setThemeId(cursor.getString(5));
				userAnswerInfo.setSiteCourseId(cursor.getString(6));
				userAnswerInfo.setFloor(cursor.getString(7));
				userAnswerInfo.setOperDate(cursor.getString(8));
				userAnswerInfo.setWebsite(cursor.getString(9));
				userAnswerInfo.setLatitude(cursor.getString(10));
				userAnswerInfo.setAppKey(cursor.getString(11));
				userAnswerInfo.setDeviceId(cursor.getString(12));
                // These two are fetched by column name; the other thirteen are read by position.
                String unguid = cursor.getString(cursor.getColumnIndex("unguid"));
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
				userAnswerInfo.setUnguidAndId(unguid, _id);
				list.add(userAnswerInfo);
			}
			cursor.close();
		}
		return list;
	}

	public void deleteAll() {
		try {
			// Deletes every row in the table, including any written after the last queryAll, since
			// no read ids are involved.
			database.execSQL("delete from USER_ANSWER_INFO ");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
