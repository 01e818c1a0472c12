/*
 * Writes pregnancy records into PREGNANCYINFO through the shared MedSafeOpenHelper database,
 * either as one overall record or by matching an existing pregnancy date.
 */
package com.obdera.medfy.phone.health.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.faq.db.MedSafeOpenHelper;

/**
 * 基础表
 * 
 * 
 */
public class SettingDbService {
	private SQLiteDatabase database;

	public SettingDbService(Context context) {
		MedSafeOpenHelper openHelper = MedSafeOpenHelper.getInstance(context);
		database = openHelper.getDatabase();
	}

	/**
	 * 更新怀孕信息
	 * 
	 * @param pregnancydate
	 * @param latestmenstruation
	 */
	public void updatePregnancyInfo(String pregnancydate,
			String latestmenstruation) {
		String table = "PREGNANCYINFO";
		String where = null;
		String[] whereValue = null;
		ContentValues cv = new ContentValues();
		if (StringUtils.isNotEmpty(latestmenstruation)) {
			cv.put("latestmenstruation", latestmenstruation);
		}
		if (StringUtils.isNotEmpty(pregnancydate)) {
			cv.put("pregnancydate", pregnancydate);
		}
		if (cv.size() == 0) {
			return;
		}
		// With a null where clause the update touches every row, so an insert happens only when
		// the table is empty; null or empty arguments are left out, and when both are empty
		// nothing is written.
		int sum = database.update(table, cv, where, whereValue);
		if (sum <= 0) {
			database.insert("PREGNANCYINFO", "", cv);
		}
	}

	public void updatePregnancyByDate(String preDate, String pregnancydate,
			String latestmenstruation) {
		// A null preDate becomes the text "null"; rows whose pregnancydate matches get both new
		// values, and no row is inserted when none matches.
		String[] whereValue = { "" + preDate };
		ContentValues values = new ContentValues();
		values.put("pregnancydate", pregnancydate);
		values.put("latestmenstruation", latestmenstruation);
		database.update("PREGNANCYINFO", values, "pregnancydate= ?", whereValue);
	}
}
