/*
 * Static helpers that parse and format dates with SimpleDateFormat, expand a 年月日-style range into
 * calendars or PrencyDateItem objects, count day differences, and compare stored cycle dates
 * fetched through AppService. The parsing helpers catch ParseException and return 0, an empty
 * result or null instead of throwing. Each call builds its own formatter, so no formatter state is
 * shared between calls.
 */
package com.obdera.medfy.phone.utils;

import android.content.Context;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.faq.entity.UserInfo;
import com.obdera.medfy.phone.faq.service.AppService;
import com.obdera.medfy.phone.health.entity.PrencyDateItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

/**
 * 日期，时间相关方法工具类
 *
 */
public class DateUtils2 {

	/**
	 * Returns epoch millis, or 0 when the text does not match the pattern, so a failure looks the
	 * same as the epoch itself.
	 */
	public static long parseTime(String str,String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		long date=0;
		try {
			date = sdf.parse(str).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static String formatDate(Date d){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}
	
	public static String formatDateWithPattern(Date date,String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss"; empty or unparsable input gives 0.
	 */
	public static long parseDateTime(String str){
		
		long date=0;
		if(StringUtils.isNotEmpty(str)){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			try {
				Date d = sdf.parse(str);
				date = d.getTime();
				
			
			} catch (android.net.ParseException e) {
				
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	
	public static String formatDateTime(long date){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		return sdf.format(new Date(date));
		
	
	}
	
	public static String formatMillis(long millis, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date(millis));
	}
	
	//比较排卵期结束日与给定日期的大小
	public static int compareWithOvulationDate(String dateSystem, Context context) {
		// Loads the stored user info and moves the latest period date forward by exactly one
		// menstruationperiod when the given date is more than that many days after it. The end
		// date is then latest + menstruationperiod + 19 days, or latest + 18 days when the given
		// date is not after the latest date; with a value of 28 it is 47 days after the latest
		// date. The result is endDate.compareTo(given date): positive when the end is later, 0
		// when they are equal or when anything throws.
		AppService appService = new AppService(context);
		int result = 0;
		try {
			UserInfo userInfo=appService.getUserInfo();
			String latestMenstruationDate=userInfo.getLatestmenstruation();
			int menstruationDate=userInfo.getMenstruationperiod();
			Date ovulationDate;
			Date endDate_temp;
			if (TimeUtil.parseDate(dateSystem).compareTo(TimeUtil.parseDate(latestMenstruationDate)) > 0) {
				if (TimeUtil.diffDays(TimeUtil.parseDate(latestMenstruationDate), TimeUtil.parseDate(dateSystem)) > menstruationDate) {
					latestMenstruationDate = TimeUtil.normalizeDate(TimeUtil.addDays(TimeUtil.parseDate(latestMenstruationDate), menstruationDate));
				}
				Date startDate_temp = TimeUtil.addDays(TimeUtil.parseDate(latestMenstruationDate), menstruationDate);
				ovulationDate = TimeUtil.addDays(startDate_temp, 14);
				endDate_temp = TimeUtil.addDays(ovulationDate, 5);
				startDate_temp = TimeUtil.addDays(ovulationDate, 4);
			} else {
				Date startDate_temp = TimeUtil.addDays(TimeUtil.parseDate(latestMenstruationDate), -1);
				ovulationDate = TimeUtil.addDays(startDate_temp, 14);
				endDate_temp = TimeUtil.addDays(ovulationDate, 5);
				startDate_temp = TimeUtil.addDays(ovulationDate, 4);
			}
			result = endDate_temp.compareTo(TimeUtil.parseDate(dateSystem));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Parses both 年月日-format strings and returns one calendar per day from begin to end, with both
	 * ends included; empty input and a parse failure each give an empty array.
	 */
	public static GregorianCalendar[] getDateRange(String beginDate,String endDate) throws android.net.ParseException{
		Vector<GregorianCalendar> datelst = new Vector<GregorianCalendar>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		
		GregorianCalendar beginCal = new GregorianCalendar();
		GregorianCalendar endCal = new GregorianCalendar();
		if(StringUtils.isNotEmpty(beginDate)&&StringUtils.isNotEmpty(endDate)){
			try {
				beginCal.setTime(sdf.parse(beginDate));
				endCal.setTime(sdf.parse(endDate));
			} catch (ParseException e) {
				e.printStackTrace();
				return new GregorianCalendar[0];
			}
			// The do-while adds the begin day before testing, so a begin date after the end date
			// still yields one entry.
			do{
				
				datelst.add((GregorianCalendar)beginCal.clone());
				beginCal.add(Calendar.DATE, 1);
			}while(!beginCal.after(endCal));
		}
	
		
		return datelst.toArray(new GregorianCalendar[datelst.size()]);
	}
	
	/**
	 * Calendar months are 0-based, hence the +1 when copying each day into an item.
	 */
	public static List<PrencyDateItem> getDateItems(String beginDate,String endDate){
		GregorianCalendar[] cals = getDateRange(beginDate,endDate);
		List<PrencyDateItem> items = new ArrayList<PrencyDateItem>();
		if(cals!=null){
			for(int i=0;i<cals.length;i++){
				GregorianCalendar cal = cals[i];
				PrencyDateItem item = new PrencyDateItem();
				item.setYear(cal.get(Calendar.YEAR));
				item.setMonth(cal.get(Calendar.MONTH)+1);
				item.setDay(cal.get(Calendar.DATE));
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Returns bdate minus edate in whole days, truncated toward zero, so a later bdate gives a
	 * positive value and a seven-day gap gives 7 or -7 depending on order. Null, empty or
	 * unparsable input returns 0.
	 */
	public static long daysBetween(String bdate,String edate) {
		if(bdate==null||bdate.equals("")){
			return 0;
		}
		if(edate==null||edate.equals("")){
			return 0;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date b = null;
		Date e = null;
		try {
			b=sdf.parse(bdate);
			e = sdf.parse(edate);
		} catch (Exception ex) {
			return 0;
		}
		long between_days=(b.getTime()-e.getTime())/(1000*3600*24);
       
       return between_days;
    }
	
	//取得周/天
	public static int[] getWeekAndDay(String startDate, String endDate) {
		// Turns the day difference into a 1-based week and day of week: 9 days gives week 2, day
		// 3, and 0 days gives week 1, day 1. Returns null when either date is empty.
		if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
			double diffDay = TimeUtil.diffInDays(startDate, endDate, "yyyy年MM月dd日");
			int[] weekandday = new int[2];
			int week = (int) diffDay / 7 + 1;
			int day = (int) (diffDay - ((int) diffDay / 7 * 7)) + 1;
			weekandday[0] = week;
			weekandday[1] = day;
			return weekandday;
		}
		return null;
	}

}
