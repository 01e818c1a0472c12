/*
 * Keeps a Context and the SQLiteDatabase taken from the shared MedSafeOpenHelper instance, both
 * captured once in the constructor.
 */
package com.obdera.medfy.phone.faq.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBUpdateService {
	private SQLiteDatabase database;
	private Context context;

	public DBUpdateService(Context context) {
		this.context = context;
		MedSafeOpenHelper helper = MedSafeOpenHelper.getInstance(context);
		database = helper.getDatabase();
	}
}
