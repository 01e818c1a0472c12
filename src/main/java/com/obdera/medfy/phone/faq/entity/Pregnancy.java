/*
 * Holds two date strings, an expected delivery date and a last menstrual period date, with no
 * parsing or consistency check between them.
 */
package com.obdera.medfy.phone.faq.entity;

public class Pregnancy {
	private String pregnancyDate;// 预计分娩日期
	private String latestmenStruation;// 末次月经日期

	public String getLatestmenStruation() {
		return latestmenStruation;
	}

	public void setLatestmenStruation(String latestmenStruation) {
		this.latestmenStruation = latestmenStruation;
	}

	public String getPregnancyDate() {
		return pregnancyDate;
	}

	public void setPregnancyDate(String pregnancyDate) {
		this.pregnancyDate = pregnancyDate;
	}

}
