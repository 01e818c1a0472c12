/*
 * Holds one day's record of a date, a tem value and a mood, all as strings with no format checks.
 */
package com.obdera.medfy.phone.health.entity;

public class UserData {
	private String date;
	private String tem;
	private String mood;

	public UserData() {
	}

	public UserData(String date, String tem) {
		this.date = date;
		this.tem = tem;
	}

	/**
	 * Chains to the two-argument constructor and then sets mood; the two-argument and empty
	 * constructors leave mood null.
	 */
	public UserData(String date, String tem, String mood) {
		this(date, tem);
		this.mood = mood;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTem() {
		return tem;
	}

	public void setTem(String tem) {
		this.tem = tem;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}
}
