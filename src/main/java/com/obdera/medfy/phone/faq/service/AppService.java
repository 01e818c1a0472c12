/*
 * Reads the user profile from the USER_INFO2 table through the shared database handle.
 * loadUserInfo copies the first row's six columns onto a UserInfo, with row1 going into the image
 * URL, and getUserInfo returns that result.
 */
package com.obdera.medfy.phone.faq.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.medfy.phone.faq.db.MedSafeOpenHelper;
import com.obdera.medfy.phone.faq.entity.UserInfo;

public class AppService {
	private Context context;
	private SQLiteDatabase database;

	public AppService(Context context) {
		super();
		this.context = context;
		this.database = MedSafeOpenHelper.getInstance(context).getDatabase();
	}

	// ///////////////////访问USER_INFO2表

	public UserInfo getUserInfo() {
		UserInfo info = this.loadUserInfo();
		if (info == null)
			info = new UserInfo();
		return info;
	}

	public UserInfo loadUserInfo() {
		UserInfo userInfo = new UserInfo();
		Cursor cursor = database
				.rawQuery(
						"select nickname,latestmenstruation,menstruationnumber,menstruationperiod,password,row1 from USER_INFO2",
						null);
		// Only the first row is read; an empty table gives back the UserInfo exactly as it was
		// constructed.
		if (cursor.moveToNext()) {
			userInfo.setNickname((cursor.getString(0)));
			userInfo.setLatestmenstruation((cursor.getString(1)));
			userInfo.setMenstruationnumber((cursor.getInt(2)));
			userInfo.setMenstruationperiod((cursor.getInt(3)));
			userInfo.setPassword(cursor.getString(4));
			userInfo.setUserImgUrl(cursor.getString(5));
		}
		cursor.close();
		return userInfo;
	}

}
