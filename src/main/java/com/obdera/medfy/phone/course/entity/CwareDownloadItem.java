/*
 * Groups one courseware's id, name, course name and videos for the download list, with a selected
 * flag for the view.
 */
package com.obdera.medfy.phone.course.entity;

import java.util.List;

/**
 * A courseware with its downloaded or downloading videos.
 */
public class CwareDownloadItem {

	private String cwareId;
	private String cwareName;
	private String courseName;
	/**
	 * videos stays null until setVideos runs. The getter returns the list itself, so changes made
	 * through it are seen here.
	 */
	private java.util.ArrayList<CwareVideo> videos;
	private boolean selected;

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getCwareName() {
		return cwareName;
	}

	public void setCwareName(String cwareName) {
		this.cwareName = cwareName;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public java.util.ArrayList<CwareVideo> getVideos() {
		return videos;
	}

	public void setVideos(java.util.ArrayList<CwareVideo> videos) {
		this.videos = videos;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
