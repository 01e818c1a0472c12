/*
 * Runnable that initialises the shared database helper with the given context and then ensures the
 * courseware table has its deletion column.
 */
package com.obdera.medfy.phone.app.service;

import android.content.Context;

import com.obdera.frame.db.DatabaseHelper;
import com.obdera.medfy.phone.course.db.CourseWareStore;

/**
 * 后台更新本地数据库: 旧版本建的表补上新版本的列。由 UpdateDbThread 在后台线程运行。
 */
public class UpdateService implements Runnable {

	private Context context;

	public UpdateService(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		DatabaseHelper.getInstance().init(context);
		// 课件表的删除计数列
		CourseWareStore.ensureDeletedColumn();
	}
}
