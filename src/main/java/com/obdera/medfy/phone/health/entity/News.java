/*
 * Holds one news item: id, title, content, creation and update times, row number and category id,
 * all as strings. It is Serializable with serialVersionUID 1. categoryid has a getter but no
 * setter, so only code that writes the field directly, such as Java deserialization, can fill it.
 */
package com.obdera.medfy.phone.health.entity;

import java.io.Serializable;

public class News implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String createtime;
	private String content;
	private String title;
	private String updatetime;
	private String rowNum;
	private String categoryid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getRowNum() {
		return rowNum;
	}

	public void setRowNum(String rowNum) {
		this.rowNum = rowNum;
	}

	public String getCategoryid() {
		return categoryid;
	}
}
