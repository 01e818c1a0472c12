/*
 * Holds one day's calendar record: note, temperature, mood, menstruation and love codes, date and
 * save-time strings, a day status and a loose child list, plus int constants for the status and
 * menstruation codes.
 */
package com.obdera.medfy.phone.faq.entity;

import java.util.ArrayList;
import java.util.List;

public class CalendarInfo {
	/**
	 * 月经期 排卵期 安全期 排卵日 孕期 无
	 */
	public static final int STATUS_MENS = 1, STATUS_OVULATORY_PERIOD = 2,
			STATUS_SAFE_PERIOD = 3, STATUS_OVULATORY_DAY = 4,
			STATUS_PREGNANCY = 5, STATUS_NONE = 6;

	/** 孕早期，孕中期，孕晚期 */
	public static final int STATUS_PREGNANCY_EARLY = 7, STATUS_PREGNANCY_MEDIUM = 8,
			STATUS_PREGNANCY_LATER = 9;

	/**
	 * 月经无，月经来，月经走，月经来走同时
	 */
	public static final int MENSTRUATION_NULL = 0, MENSTRUATION_COME = 1,
			MENSTRUATION_GO = 2, MENSTRUATION_GO_COME_IN_ONE_DAY = 3;

	private int _id;
	private String record; // 备注
	private String temperature; // 体温
	private int mood; // 心情
	/**
	 * Plain int with no range check. The MENSTRUATION_ constants run 0 to 3 and overlap by value
	 * with the STATUS_ constants, so a bare number does not show which code set it belongs to.
	 */
	private int menstruation; // 月经
	private int love; // 激情
	private String date; // 日期
	private String saveTime; // 保存时间
	/**
	 * Nothing ties this field to the STATUS_ constants. An unset instance reads 0, which matches
	 * none of them, because they run 1 to 9.
	 */
	private int status; // 当日状态
	/**
	 * Untyped list that starts empty. setChild swaps in the caller's list reference.
	 */
	private List<Object> child = new ArrayList<Object>();

	public List<Object> getChild() {
		return child;
	}

	public void setChild(List<Object> child) {
		this.child = child;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public int getMood() {
		return mood;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}

	public int getMenstruation() {
		return menstruation;
	}

	public void setMenstruation(int menstruation) {
		this.menstruation = menstruation;
	}

	public int getLove() {
		return love;
	}

	public void setLove(int love) {
		this.love = love;
	}

	public String getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int id) {
		this._id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
