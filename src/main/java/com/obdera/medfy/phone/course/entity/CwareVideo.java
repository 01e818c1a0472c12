/*
 * Holds one courseware video as loadVideos builds it: chapter-list fields, access flags, times and
 * view state. It extends CwareItem, which supplies the ids and download fields set through
 * setCwareId, setVideoId, setMediaType and similar calls. Three accessor pairs share a field:
 * videoUrl with picPath, alternateVideoUrl with widePicPath, and noteId with playUrl. Writing
 * through either name changes both.
 */
package com.obdera.medfy.phone.course.entity;

import com.obdera.classroom.cwarepackage.CwareItem;

/**
 * A video of a courseware: what the chapter list gives, and its download state.
 */
public class CwareVideo extends CwareItem {

	private String videoName;
	private String chapterId;
	private String chapterName;
	private String videoType;
	private String demoType;
	/**
	 * length and videoLength are separate fields. loadVideos fills both from the one length
	 * column, so they match only until one of them is set again.
	 */
	private String length;
	/**
	 * order keeps the raw videoOrder text; loadVideos sorts in SQL with an integer cast.
	 */
	private String order;
	private String partId;
	private String picPath;
	private String parentPicPath;
	private String widePicPath;
	private String wideLocalPath;
	private String pdfPath;
	private String cuttingPicPath;
	/**
	 * loadVideos gives freeFlag and buyFlag the same value: "1" when the subject is bought or
	 * demoType is "1", and "0" otherwise.
	 */
	private String freeFlag;
	private String buyFlag;
	private String updateTime;
	private String downloadTime;
	/**
	 * loadVideos sets startTime and currentTime to the same formatted current date. It sets
	 * endTime to the purchase end date, or "" when there is none.
	 */
	private String startTime;
	private String endTime;
	private String currentTime;
	private String videoLength;
	/**
	 * duration and watchTime come straight from int columns; no unit conversion happens here.
	 */
	private int duration;
	private int watchTime;
	private int playType;
	private String playUrl;
	/**
	 * lastPlayed, highlighted, checked and selected are view state that loadVideos does not set,
	 * and they default to false.
	 */
	private boolean lastPlayed;
	private boolean highlighted;
	private boolean checked;
	private boolean selected;

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getDemoType() {
		return demoType;
	}

	public void setDemoType(String demoType) {
		this.demoType = demoType;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getParentPicPath() {
		return parentPicPath;
	}

	public void setParentPicPath(String parentPicPath) {
		this.parentPicPath = parentPicPath;
	}

	public String getWidePicPath() {
		return widePicPath;
	}

	public void setWidePicPath(String widePicPath) {
		this.widePicPath = widePicPath;
	}

	public String getWideLocalPath() {
		return wideLocalPath;
	}

	public void setWideLocalPath(String wideLocalPath) {
		this.wideLocalPath = wideLocalPath;
	}

	public String getPdfPath() {
		return pdfPath;
	}

	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	public String getCuttingPicPath() {
		return cuttingPicPath;
	}

	public void setCuttingPicPath(String cuttingPicPath) {
		this.cuttingPicPath = cuttingPicPath;
	}

	/** The play address; the chapter list saves it as picPath. */
	public String getVideoUrl() {
		return picPath;
	}

	/**
	 * Writes picPath, the same field setPicPath writes.
	 */
	public void setVideoUrl(String videoUrl) {
		this.picPath = videoUrl;
	}

	/** The HD play address; saved as widePicPath. */
	public String getAlternateVideoUrl() {
		return widePicPath;
	}

	/**
	 * Writes widePicPath, shared with setWidePicPath.
	 */
	public void setAlternateVideoUrl(String alternateVideoUrl) {
		this.widePicPath = alternateVideoUrl;
	}

	/** The address PlaylistController.open chose (the play URL); the player streams only with one. */
	public String getNoteId() {
		return playUrl;
	}

	/**
	 * Writes playUrl, so setNoteId and setPlayUrl are interchangeable.
	 */
	public void setNoteId(String noteId) {
		this.playUrl = noteId;
	}

	public String getFreeFlag() {
		return freeFlag;
	}

	public void setFreeFlag(String freeFlag) {
		this.freeFlag = freeFlag;
	}

	public String getBuyFlag() {
		return buyFlag;
	}

	public void setBuyFlag(String buyFlag) {
		this.buyFlag = buyFlag;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public String getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getWatchTime() {
		return watchTime;
	}

	public void setWatchTime(int watchTime) {
		this.watchTime = watchTime;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public boolean isLastPlayed() {
		return lastPlayed;
	}

	public void setLastPlayed(boolean lastPlayed) {
		this.lastPlayed = lastPlayed;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
