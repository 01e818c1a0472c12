package com.obdera.medfy.phone.course.entity;

import java.util.List;

/**
 * The chapter list of one courseware: its videos and the parts (chapters) they belong to.
 */
public class ChapterInfo {

	private java.util.ArrayList<CwareVideo> videos;
	private java.util.ArrayList<VideoPart> videoParts;

	public java.util.ArrayList<CwareVideo> getVideos() {
		return videos;
	}

	public java.util.ArrayList<VideoPart> getVideoParts() {
		return videoParts;
	}

	public void setVideos(java.util.ArrayList<CwareVideo> videos) {
		this.videos = videos;
	}

	public void setVideoParts(java.util.ArrayList<VideoPart> videoParts) {
		this.videoParts = videoParts;
	}
}
