/*
 * Plain holder for one item's image path, four text fields and a week number, filled through
 * setters; the strings start as null.
 */
package com.obdera.medfy.phone.health.entity;

public class PrencyItem {
	private String imagePath;
	private String expectations;
	private String points;
	private String reminder;
	private String tips;
	/**
	 * Starts at -1 instead of Java's default 0, so an item reports -1 until setWeek is called.
	 */
	private int week = -1;

	public String getExpectations() {
		return expectations;
	}

	public void setExpectations(String expectations) {
		this.expectations = expectations;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getReminder() {
		return reminder;
	}

	public void setReminder(String reminder) {
		this.reminder = reminder;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

}
