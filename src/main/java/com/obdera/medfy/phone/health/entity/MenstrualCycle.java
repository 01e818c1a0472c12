/*
 * Models one menstrual cycle as date and count strings, and derives the cycle's end date from the
 * start date and cycle length when built through the four-argument constructor. The derived end
 * date is fixed at construction; the setters store values as given and never recompute it.
 */
package com.obdera.medfy.phone.health.entity;

import com.obdera.medfy.phone.utils.DateUtils2;

/**
 * 经期周期信息实体类
 * 
 * 
 */
public class MenstrualCycle {

	// ID
	private long id;

	// 上次月经时间
	private String latestmenstruation;

	// 月经持续天数
	private String menstruationnumber;

	// 月经周期
	private String menstruationperiod;
	// 经期结束时间
	private String lastCycleEndTime;

	public MenstrualCycle(String latestmenstruation, String menstruationnumber, String menstruationperiod,String lastCycleEndTime) {
		this.latestmenstruation = latestmenstruation;
		this.menstruationnumber = menstruationnumber;
		this.menstruationperiod = menstruationperiod;
		// The lastCycleEndTime argument is not read; the stored value comes from
		// calcLastCycleEndTime, which throws NumberFormatException if menstruationperiod is null
		// or not a whole number.
		this.lastCycleEndTime = calcLastCycleEndTime(latestmenstruation, menstruationperiod);
	}

	// 周期结束时间 = 上次月经时间 + (周期天数 - 1) 天
	private String calcLastCycleEndTime(String latestmenstruation, String menstruationperiod) {
		// Period "28" gives 27 × 86,400,000 = 2,332,800,000 ms, so the end lands 27 days after the
		// start; period "1" adds nothing and the end equals the start.
		long mldtdifper = (Long.parseLong(menstruationperiod) - 1) * 24l
				* 60l * 60l * 1000l;
		long mltimeper = mldtdifper + DateUtils2.parseTime(latestmenstruation,
				"yyyy-MM-dd");
		return DateUtils2.formatMillis(mltimeper, "yyyy-MM-dd");
	}

	public String getLastCycleEndTime() {
		return lastCycleEndTime;
	}

	public void setLastCycleEndTime(String lastCycleEndTime) {
		this.lastCycleEndTime = lastCycleEndTime;
	}

	public MenstrualCycle() {
	}

	public String getLatestmenstruation() {
		return latestmenstruation;
	}

	public void setLatestmenstruation(String latestmenstruation) {
		this.latestmenstruation = latestmenstruation;
	}

	public String getMenstruationnumber() {
		return menstruationnumber;
	}

	public void setMenstruationnumber(String menstruationnumber) {
		this.menstruationnumber = menstruationnumber;
	}

	public String getMenstruationperiod() {
		return menstruationperiod;
	}

	public void setMenstruationperiod(String menstruationperiod) {
		this.menstruationperiod = menstruationperiod;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
