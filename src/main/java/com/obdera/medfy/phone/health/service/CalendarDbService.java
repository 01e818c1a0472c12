/*
 * Reads and writes per-day calendar rows in CALENDAR2 and pregnancy rows in PREGNANCYINFO through
 * the database handle that MedSafeOpenHelper supplies at construction. The start-date and end-date
 * queries both match menstruation code 3, so a day marked 3 appears in both lists. Each query
 * method opens a cursor, copies rows into new objects and closes the cursor before returning;
 * saveTemperature updates a day's row or inserts one when none exists.
 */
package com.obdera.medfy.phone.health.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.medfy.phone.faq.db.MedSafeOpenHelper;
import com.obdera.medfy.phone.faq.entity.CalendarInfo;
import com.obdera.medfy.phone.faq.entity.Pregnancy;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询 跟月经相关的日期
 * 
 * 
 */
public class CalendarDbService {
	private Context context;
	private SQLiteDatabase database;

	public CalendarDbService(Context context) {
		this.context = context;
		MedSafeOpenHelper openHelper = MedSafeOpenHelper.getInstance(context);
		database = openHelper.getDatabase();
	}

	/**
	 * Removes every row whose pregnancydate equals the argument exactly; with no match nothing
	 * changes.
	 */
	public void deletePregnancy(String pregnancydate) {
		String[] pa = { pregnancydate };
		database.delete("PREGNANCYINFO", "pregnancydate = ?", pa);
	}

	/**
	 * 查询怀孕的时间记录
	 * 
	 * @return
	 */
	public List<String> getPregnancyDates() {
		List<String> list = new ArrayList<String>();

		Cursor cursor = database
				.rawQuery(
						"select pregnancydate from PREGNANCYINFO order by pregnancydate asc",
						null);
		while (cursor.moveToNext()) {
			String pregnancydate = cursor.getString(0);
			list.add(pregnancydate);
		}
		cursor.close();
		return list;
	}

	/**
	 * 查询怀孕的时间记录
	 * 
	 * @return
	 */
	public List<Pregnancy> getPregnancies() {
		// Only this method reopens the handle when it is null; the others use the one taken in the
		// constructor as is.
		if (database == null) {
			MedSafeOpenHelper openHelper = MedSafeOpenHelper.getInstance(context);
			database = openHelper.getDatabase();
		}
		List<Pregnancy> list = new ArrayList<Pregnancy>();

		Cursor cursor = database
				.rawQuery(
						"select pregnancydate,latestmenstruation from PREGNANCYINFO order by pregnancydate asc",
						null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				Pregnancy p = new Pregnancy();
				String pregnancydate = cursor.getString(0);
				p.setPregnancyDate(pregnancydate);
				String latestmenstruation = cursor.getString(1);
				p.setLatestmenStruation(latestmenstruation);
				list.add(p);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 查询来月经的时间
	 * 
	 * @return
	 */
	public List<CalendarInfo> getMenstruationDates() {

		// Codes 1 and 3 count as start days; rows come back newest first, and only the date field
		// of each CalendarInfo is filled.
		Cursor cursor = database
				.rawQuery(
						"select date from CALENDAR2 where menstruation = 1 or menstruation = 3 order by date DESC",
						new String[] {});
		List<CalendarInfo> calendarInfo = new ArrayList<CalendarInfo>();
		while (cursor.moveToNext()) {
			CalendarInfo ci = new CalendarInfo();
			ci.setDate(cursor.getString(0));
			calendarInfo.add(ci);
		}
		cursor.close();
		return calendarInfo;
	}

	public List<CalendarInfo> getMenstruationEndDates() {

		// Codes 2 and 3 count as end days, also newest first.
		Cursor cursor = database
				.rawQuery(
						"select date from CALENDAR2 where menstruation = 2 or menstruation = 3 order by date DESC",
						new String[] {});
		List<CalendarInfo> calendarInfo = new ArrayList<CalendarInfo>();
		while (cursor.moveToNext()) {
			CalendarInfo ci = new CalendarInfo();
			ci.setDate(cursor.getString(0));
			calendarInfo.add(ci);
		}
		cursor.close();
		return calendarInfo;
	}

	/**
	 * 获取某一天的日历信息
	 * 
	 * @param date
	 * @return
	 */
	public CalendarInfo getCalendarInfo(String date) {
		Cursor cursor = database
				.rawQuery(
						"select date,record,temperature, mood, menstruation,love from CALENDAR2 where date = ?",
						new String[] { date });
		// A CalendarInfo is returned even when no row matches, with every field left at its
		// default and the date unset; if several rows share the date, the loop keeps the last one.
		CalendarInfo ci = new CalendarInfo();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The date comes from the argument, so column 0 of the result is not read.
				ci.setDate(date);
				ci.setRecord(cursor.getString(1));
				ci.setTemperature(cursor.getString(2));
				ci.setMood(cursor.getInt(3));
				ci.setMenstruation(cursor.getInt(4));
				ci.setLove(cursor.getInt(5));

			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return ci;
	}

	/**
	 * 保存用户体温
	 * 
	 * @param temperature
	 * @param date
	 */
	public void saveTemperature(String temperature, String date) {
		String table = "CALENDAR2";
		String where = "date= ?";
		String[] whereValue = { date };
		ContentValues cv = new ContentValues();
		cv.put("date", date);
		cv.put("temperature", temperature);
		// The update runs first, and an insert follows only when no row had this date: an existing
		// row keeps its other columns, while a new row gets only date and temperature.
		int row = database.update(table, cv, where, whereValue);
		if (row <= 0) {
			database.insert("CALENDAR2", null, cv);
		}
	}

	/**
	 * 获取某一天月经情况
	 * 
	 * @param date
	 * @return
	 */
	public int getMenstruation(String date) {
		int value = 0;
		Cursor cursor = database.rawQuery(
				"select menstruation from CALENDAR2 where date = ?",
				new String[] { date });
		// Reads just the first matching row and returns 0 when the date has no row.
		if (cursor.moveToNext()) {
			value = cursor.getInt(0);
		}
		cursor.close();
		return value;
	}

}
