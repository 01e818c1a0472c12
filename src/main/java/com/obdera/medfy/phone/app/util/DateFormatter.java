package com.obdera.medfy.phone.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

	public static String formatDisplayDate(String time) {
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");
		SimpleDateFormat dfday = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date();
		Date d1 = null;
		Date d2 = null;
		try {
			date = df1.parse(time);
			d1 = dfday.parse(dfday.format(date));
			d2 = dfday.parse(dfday.format(new Date()));
			if (d2.getTime() - d1.getTime() == 0) {
				return "今天 " + df2.format(date);
			} else {
				return dfday.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
}
