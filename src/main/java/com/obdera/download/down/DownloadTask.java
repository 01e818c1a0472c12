package com.obdera.download.down;

import java.io.Serializable;

/**
 * Key of one download: a video of a courseware. Two tasks with the same ids are equal, so a task
 * built from a video's ids finds the queued one.
 */
public class DownloadTask implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cwareId;
	private String videoId;

	public DownloadTask(String cwareId, String videoId) {
		this.cwareId = cwareId;
		this.videoId = videoId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getId() {
		return videoId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadTask)) {
			return false;
		}
		DownloadTask other = (DownloadTask) o;
		return String.valueOf(cwareId).equals(String.valueOf(other.cwareId))
				&& String.valueOf(videoId).equals(String.valueOf(other.videoId));
	}

	@Override
	public int hashCode() {
		return (cwareId + "/" + videoId).hashCode();
	}
}
