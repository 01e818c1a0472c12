/*
 * Serializable id and name of one chapter. CourseChapterParser builds one for each chapterList
 * entry and copies both values onto every video of that chapter.
 */
package com.obdera.medfy.phone.course.entity;

import java.io.Serializable;

/**
 * A part (chapter) of a courseware's video list.
 */
public class VideoPart implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String partId;
	private String partName;

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}
}
