/*
 * Holds one test entry: id, name, update time, status, sequence and row number as strings, plus an
 * isNew flag. Only id, name and update time have getters; the other fields can be set but not read
 * back through this class.
 */
package com.obdera.medfy.phone.health.entity;

public class MenstualDisaseEntity {
	private String testid;
	private String testname;
	private String updatetime;
	private String status;
	private String sequence;
	private String rowNum;
	private boolean isNew;

	public String getTestid() {
		return testid;
	}

	public void setTestid(String testid) {
		this.testid = testid;
	}

	public String getTestname() {
		return testname;
	}

	public void setTestname(String testname) {
		this.testname = testname;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public void setRowNum(String rowNum) {
		this.rowNum = rowNum;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
