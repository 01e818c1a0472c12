/*
 * Plain holder for three text fields (week tips, diet and nutrition tips, and fetal development),
 * each null until its setter runs; the class has no logic beyond getters and setters.
 */
package com.obdera.medfy.phone.health.entity;

public class PrencyRemind {

	private String weekTips;

	private String weekDietNutritionTips;

	private String fetalDevelopment;

	public String getFetalDevelopment() {
		return fetalDevelopment;
	}

	public void setFetalDevelopment(String fetalDevelopment) {
		this.fetalDevelopment = fetalDevelopment;
	}

	public String getWeekDietNutritionTips() {
		return weekDietNutritionTips;
	}

	public void setWeekDietNutritionTips(String weekDietNutritionTips) {
		this.weekDietNutritionTips = weekDietNutritionTips;
	}

	public String getWeekTips() {
		return weekTips;
	}

	public void setWeekTips(String weekTips) {
		this.weekTips = weekTips;
	}

}
