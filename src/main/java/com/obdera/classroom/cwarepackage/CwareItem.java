/*
 * Holds one courseware video's download record as plain fields. Its getters and setters store and
 * return values without checks or derived values, so callers must keep size, downloaded size,
 * percent and status consistent themselves. Several accessor names differ from their fields:
 * getTotalSize and setSize use size, getDownloadedSize and setDownloadSize use downloadSize, and
 * getProgress and setPercent use percent.
 */
package com.obdera.classroom.cwarepackage;

import com.obdera.download.down.DownloadTask;

import java.io.Serializable;

/**
 * What the download manager needs of a courseware video: its ids, where it comes from, where it
 * goes and how far it got. Status: 0 none, 1 done, 2 waiting, 3 running, 4 paused or failed.
 */
public class CwareItem implements Serializable {

	/**
	 * A fixed value lets items serialized earlier still be read after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Protected, like videoId, so subclasses can read the ids directly instead of through the
	 * getters.
	 */
	protected String cwareId;
	protected String videoId;
	private String downloadUrl;
	private String downloadPath;
	private String fileName;
	private int size;
	private int downloadSize;
	/**
	 * Not computed from downloadSize and size: a caller that sets downloadSize 512 of size 1024
	 * must also set 50 here itself.
	 */
	private int percent;
	/**
	 * Defaults to 0, none, so a new item counts as not downloaded until a status is set.
	 */
	private int downloadStatus;
	/**
	 * Starts at -1 so an item whose media type was never chosen can be told apart from video,
	 * which is 0.
	 */
	private int mediaType = -1;
	private DownloadTask downloadTask;
	private boolean free;
	private int trialLimit;
	private String siteKey;
	private boolean specialSubject;
	private String schoolId;
	/**
	 * Written only through setUserId; this class offers no getter for it.
	 */
	private String userId;

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/** The folder of this video's files. */
	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getTotalSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getDownloadedSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	public int getProgress() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	/** 0 video, 1 audio, -1 not chosen. */
	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public DownloadTask getDownloadTask() {
		return downloadTask;
	}

	public void setDownloadTask(DownloadTask downloadTask) {
		this.downloadTask = downloadTask;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public int getTrialLimit() {
		return trialLimit;
	}

	public void setTrialLimit(int trialLimit) {
		this.trialLimit = trialLimit;
	}

	public String getSiteKey() {
		return siteKey;
	}

	public void setSiteKey(String siteKey) {
		this.siteKey = siteKey;
	}

	public boolean isSpecialSubject() {
		return specialSubject;
	}

	public void setSpecialSubject(boolean specialSubject) {
		this.specialSubject = specialSubject;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	/** The user the download is for. */
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
