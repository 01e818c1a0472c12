/*
 * Takes the database handle from MedSafeOpenHelper in its constructor and keeps it with the
 * context; there are no methods, so building one only fetches that handle.
 */
package com.obdera.medfy.phone.health.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.medfy.phone.faq.db.MedSafeOpenHelper;

public class ClendarCycleService {
	private Context context;
	private SQLiteDatabase database;

	public ClendarCycleService(Context context) {
		this.context = context;
		MedSafeOpenHelper openHelper = MedSafeOpenHelper.getInstance(context);
		database = openHelper.getDatabase();
	}


}
