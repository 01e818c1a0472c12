/*
 * Groups one record's indices: an int day value and an int period type alongside the weight-loss
 * and skin-care index and rating pairs, which are kept as Strings. Nothing here checks or converts
 * values, so callers must format and parse the String pairs themselves.
 */
package com.obdera.medfy.phone.health.entity;

/**
 * 记录情况
 * 
 * 
 */
public class RecordIndex {

	// 经期的指数
	private int dayest;
	// 减肥指数
	private String lostwgindex;
	// 减肥等级
	private String lostwgrating;
	// 皮肤护理指数
	private String skinindex;
	// 皮肤护理等级
	private String skinrating;

	/**
	 * No meaning is fixed here; any int is stored, and 0 is returned before setPeriodtype runs.
	 */
	private int periodtype;

	public int getPeriodtype() {
		return periodtype;
	}

	public void setPeriodtype(int periodtype) {
		this.periodtype = periodtype;
	}

	public int getDayest() {
		return dayest;
	}

	public void setDayest(int dayest) {
		this.dayest = dayest;
	}

	public String getLostwgindex() {
		return lostwgindex;
	}

	public void setLostwgindex(String lostwgindex) {
		this.lostwgindex = lostwgindex;
	}

	public String getLostwgrating() {
		return lostwgrating;
	}

	public void setLostwgrating(String lostwgrating) {
		this.lostwgrating = lostwgrating;
	}

	public String getSkinindex() {
		return skinindex;
	}

	public void setSkinindex(String skinindex) {
		this.skinindex = skinindex;
	}

	public String getSkinrating() {
		return skinrating;
	}

	public void setSkinrating(String skinrating) {
		this.skinrating = skinrating;
	}

}
