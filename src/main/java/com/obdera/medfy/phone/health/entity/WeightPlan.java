/*
 * Holds one day of a weight-loss plan: the day number plus diet, exercise and prompt texts, all
 * set and read through plain accessors; the strings start as null and day starts at 0.
 */
package com.obdera.medfy.phone.health.entity;

/**
 * 减肥计划数据模型
 * 
 * 
 */
public class WeightPlan {

	// 计划的那天
	private int day;

	// 饮食
	private String diets;

	// 运动
	private String sports;

	// 提示内容
	private String prompts;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getDiets() {
		return diets;
	}

	public void setDiets(String diets) {
		this.diets = diets;
	}

	public String getSports() {
		return sports;
	}

	public void setSports(String sports) {
		this.sports = sports;
	}

	public String getPrompts() {
		return prompts;
	}

	public void setPrompts(String prompts) {
		this.prompts = prompts;
	}

}
