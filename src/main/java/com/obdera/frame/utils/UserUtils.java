package com.obdera.frame.utils;

import android.content.Context;
import android.database.Cursor;

import com.obdera.frame.db.DatabaseHelper;

/**
 * The user known on this device.
 */
public class UserUtils {

	/** @return the name of the user who last signed in here, or "" when none has */
	public static String getUserName(Context context) {
		String name = "";
		try {
			Cursor cursor = DatabaseHelper.getInstance().rawQuery(
					"select _id from User order by rowid desc limit 1", null);
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}
}
