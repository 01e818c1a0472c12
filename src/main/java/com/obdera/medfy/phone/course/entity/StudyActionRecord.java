/*
 * Maps one playback stretch between the user_study_action_new columns and Java fields. The Cursor
 * constructor reads a row by column name, and toContentValues writes the same twelve columns back,
 * all as Strings. Field names differ from column names: getters keep the column names (getP1,
 * getSp, getRangeEnd), while setters use the field names (setBeginTime, setSpeed, setEndTime).
 */
package com.obdera.medfy.phone.course.entity;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One stretch of playback, a row of user_study_action_new: the positions it began and ended at
 * (p1, p2, seconds), the speed (sp) and the wall-clock start and end (timeStart, timeEnd).
 */
public class StudyActionRecord {

	private String uid;
	private String cwareId;
	private String videoId;
	private String beginTime;
	private String endTime;
	private String lastPosition;
	private String speed;
	private String startMillis;
	private String endMillis;
	private String mediaType;
	private String duration;
	private String date;

	public StudyActionRecord() {
	}

	/**
	 * The cursor must be positioned on a row and select all twelve columns with these exact names,
	 * such as cwareID and videoID. getColumnIndex returns -1 when a name is absent.
	 */
	public StudyActionRecord(Cursor cursor) {
		uid = cursor.getString(cursor.getColumnIndex("uid"));
		cwareId = cursor.getString(cursor.getColumnIndex("cwareID"));
		videoId = cursor.getString(cursor.getColumnIndex("videoID"));
		beginTime = cursor.getString(cursor.getColumnIndex("p1"));
		lastPosition = cursor.getString(cursor.getColumnIndex("p2"));
		speed = cursor.getString(cursor.getColumnIndex("sp"));
		startMillis = cursor.getString(cursor.getColumnIndex("timeStart"));
		endMillis = cursor.getString(cursor.getColumnIndex("timeEnd"));
		// rangeEnd fills endTime; endMillis comes from timeEnd instead.
		endTime = cursor.getString(cursor.getColumnIndex("rangeEnd"));
		mediaType = cursor.getString(cursor.getColumnIndex("mediaType"));
		duration = cursor.getString(cursor.getColumnIndex("duration"));
		date = cursor.getString(cursor.getColumnIndex("studyTime"));
	}

	/** The row to insert; studyTime is the date the stretch began. */
	public ContentValues toContentValues() {
		// The keys match the names the Cursor constructor reads, so a record read from a row and
		// written again keeps every column. Null fields are put as null.
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("cwareID", cwareId);
		values.put("videoID", videoId);
		values.put("p1", beginTime);
		values.put("p2", lastPosition);
		values.put("sp", speed);
		values.put("timeStart", startMillis);
		values.put("timeEnd", endMillis);
		values.put("rangeEnd", endTime);
		values.put("mediaType", mediaType);
		values.put("duration", duration);
		values.put("studyTime", date);
		return values;
	}

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * getP1 and getP2 return beginTime and lastPosition under their column names.
	 */
	public String getP1() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getP2() {
		return lastPosition;
	}

	public void setLastPosition(String lastPosition) {
		this.lastPosition = lastPosition;
	}

	/**
	 * Returns endTime, which is written by setEndTime or read from rangeEnd.
	 */
	public String getRangeEnd() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * getSp and getSpeed return the same field.
	 */
	public String getSp() {
		return speed;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getTimeStart() {
		return startMillis;
	}

	public void setStartMillis(String startMillis) {
		this.startMillis = startMillis;
	}

	public String getTimeEnd() {
		return endMillis;
	}

	public void setEndMillis(String endMillis) {
		this.endMillis = endMillis;
	}

	/**
	 * mediaType, duration and date have only setters here; toContentValues is where they are read.
	 */
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
