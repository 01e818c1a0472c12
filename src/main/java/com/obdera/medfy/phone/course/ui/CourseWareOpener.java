package com.obdera.medfy.phone.course.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.obdera.frame.db.DatabaseHelper;
import com.obdera.medfy.phone.course.entity.CourseWare;

/**
 * Opens the chapter list (VideoActivity) of a courseware known on this device, as a push about
 * its update asks; one not in the local list is not opened.
 */
public class CourseWareOpener {

	public CourseWareOpener(Context context, String cwareId, String cwareName) {
		CourseWare cware = new CourseWare();
		cware.setCwareId(cwareId);
		cware.setCwareName(cwareName);
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select CwareUrl, CwID from CWARE where _id = ?", new String[] {cwareId});
		boolean known = cursor.moveToFirst();
		if (known) {
			cware.setCwareUrl(cursor.getString(0));
			cware.setCwId(cursor.getString(1));
		}
		cursor.close();
		if (known) {
			Intent intent = new Intent(context, VideoActivity.class);
			intent.putExtra("cware_extra", cware);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
