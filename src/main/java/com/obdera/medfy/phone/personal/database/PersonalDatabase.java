/*
 * A single shared DatabaseUtil whose handle is the writable database of the PersonalDbHelper
 * singleton, opened with the application context.
 */
package com.obdera.medfy.phone.personal.database;

import com.obdera.medfy.phone.app.ui.ModelApplication;

/**
 * 个人中心数据库操作类
 */
public class PersonalDatabase extends DatabaseUtil {

	private static PersonalDatabase instance;

	public static PersonalDatabase getInstance() {
		if (instance == null)
			instance = new PersonalDatabase();
		return instance;
	}

	public PersonalDatabase() {
		super();
	}

	@Override
	public void openDatabase() {
		// getDatabase calls this whenever the cached handle is null, closed or read-only.
		this.database = (PersonalDbHelper.getInstance(ModelApplication.appContext)).getWritableDatabase();
	}
}
