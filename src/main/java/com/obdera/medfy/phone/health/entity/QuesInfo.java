/*
 * Holds one question of a test: its text, status, option count, view type name, type id, question
 * id and creation time as strings, with its answer options in lists. testid can be set but has no
 * getter here.
 */
package com.obdera.medfy.phone.health.entity;

public class QuesInfo {
	private String createtime;
	private String content;
	private String status;
	/**
	 * Kept as a string, and nothing here checks it against the size of lists.
	 */
	private String optnum;
	private String viewtypename;
	private String testid;
	private String questypeid;
	private String questionid;
	/**
	 * The options of this question, stored by the reference that setLists receives; the list is
	 * null until setLists is called.
	 */
	private java.util.List<QuesOptionInfo> lists;

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOptnum() {
		return optnum;
	}

	public void setOptnum(String optnum) {
		this.optnum = optnum;
	}

	public String getViewtypename() {
		return viewtypename;
	}

	public void setViewtypename(String viewtypename) {
		this.viewtypename = viewtypename;
	}

	public void setTestid(String testid) {
		this.testid = testid;
	}

	public String getQuestypeid() {
		return questypeid;
	}

	public void setQuestypeid(String questypeid) {
		this.questypeid = questypeid;
	}

	public String getQuestionid() {
		return questionid;
	}

	public void setQuestionid(String questionid) {
		this.questionid = questionid;
	}

	public java.util.List<QuesOptionInfo> getLists() {
		return lists;
	}

	public void setLists(java.util.List<QuesOptionInfo> lists) {
		this.lists = lists;
	}
}
