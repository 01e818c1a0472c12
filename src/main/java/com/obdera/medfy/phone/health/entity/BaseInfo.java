/*
 * Keeps answer counters, a question number and last-period figures as static fields, read and
 * written only through static getters and setters, so the whole process shares one copy of each
 * value. The int fields start at 0 and the two String fields start as null, and they change only
 * when a setter is called; no setter checks or bounds its argument.
 */
package com.obdera.medfy.phone.health.entity;

public class BaseInfo {

	// 总回答数
	private static int allnum = 0;

	// 待回答数
	private static int newrptnum = 0;

	// 待回答记录数
	private static int comeidjilu = 0;

	// 提问回编号
	private static int comeid = 0;

	// 上次经期天数
	private static int lastjqdaynum = 0;

	// 当前日期
	private static String currdate;

	// 上次经期周数
	private static int lastjqweek = 0;

	private static String lastjqqz;

	public static int getAllnum() {
		return allnum;
	}

	public static void setAllnum(int allnum) {
		BaseInfo.allnum = allnum;
	}

	public static int getNewrptnum() {
		return newrptnum;
	}

	public static void setNewrptnum(int newrptnum) {
		BaseInfo.newrptnum = newrptnum;
	}

	public static int getComeidjilu() {
		return comeidjilu;
	}

	public static void setComeidjilu(int comeidjilu) {
		BaseInfo.comeidjilu = comeidjilu;
	}

	public static int getComeid() {
		return comeid;
	}

	public static void setComeid(int comeid) {
		BaseInfo.comeid = comeid;
	}

	public static int getLastjqdaynum() {
		return lastjqdaynum;
	}

	public static void setLastjqdaynum(int lastjqdaynum) {
		BaseInfo.lastjqdaynum = lastjqdaynum;
	}

	/**
	 * Returns null until setCurrdate runs; the string is stored as given, in whatever format the
	 * caller used.
	 */
	public static String getCurrdate() {
		return currdate;
	}

	public static void setCurrdate(String currdate) {
		BaseInfo.currdate = currdate;
	}

	public static int getLastjqweek() {
		return lastjqweek;
	}

	public static void setLastjqweek(int lastjqweek) {
		BaseInfo.lastjqweek = lastjqweek;
	}

	public static String getLastjqqz() {
		return lastjqqz;
	}

	public static void setLastjqqz(String lastjqqz) {
		BaseInfo.lastjqqz = lastjqqz;
	}

}
