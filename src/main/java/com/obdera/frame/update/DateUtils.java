/*
 * Date helpers for the update-ignore feature. They compare today with a stored yyyyMMdd ignore
 * date and clear the ignore flag once the allowed number of days has passed.
 */
package com.obdera.frame.update;

import com.obdera.frame.extra.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

	/**
	 * 检测忽略更新的日期与当前日期之差是否在toatlDays天之内，超出时重新标记忽略更新
	 */
	public static boolean isWithinDays(long toatlDays) {
		// Starts true, so the method also returns true when no ignore is recorded.
		boolean flag = true;
		if (AppPreferences.getInstance().isUpdateIgnore()) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String ignoreTime = AppPreferences.getInstance()
					.getUpdateIgnoreTime();
			Date ignoretime = null;
			try {
				ignoretime = sdf.parse(ignoreTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			GregorianCalendar g = new GregorianCalendar();
			GregorianCalendar gc = new GregorianCalendar();

			g.setTime(new Date());
			gc.setTime(ignoretime);
			// Counts whole days by integer division of the millisecond gap. For example, an ignore
			// date parsed to midnight yesterday, checked 30 hours later, gives 1, which passes for
			// toatlDays 1.
			if (((g.getTimeInMillis() - gc.getTimeInMillis()) / (1000 * 3600 * 24)) <= toatlDays) {
				flag = true;
			} else {
				AppPreferences.getInstance().setUpdateIgnore(false);
				flag = false;
			}
		}
		return flag;
	}
	
	public static String getCurrentDateString() {
		// Uses the same pattern as the stored ignore time, so isWithinDays can parse the saved
		// value back.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(new Date());
	}
}
