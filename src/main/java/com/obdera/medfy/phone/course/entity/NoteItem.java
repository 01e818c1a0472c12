/*
 * Holds one timeline note of a video: the ids of the courseware, video, note and user, plus the
 * note's title and content.
 */
package com.obdera.medfy.phone.course.entity;

/**
 * A timeline note of a video.
 */
public class NoteItem {

	private String cwareId;
	private String videoId;
	private String nodeId;
	private String userId;
	private String nodeTitle;
	private String nodeContent;

	/**
	 * Leaves every field null so it can be filled setter by setter.
	 */
	public NoteItem() {
	}

	/**
	 * userId comes last in the parameters even though it sits before nodeTitle among the fields.
	 * Pass (cwareId, videoId, nodeId, title, content, userId) in exactly that order.
	 */
	public NoteItem(String cwareId, String videoId, String nodeId, String nodeTitle, String nodeContent, String userId) {
		this.cwareId = cwareId;
		this.videoId = videoId;
		this.nodeId = nodeId;
		this.nodeTitle = nodeTitle;
		this.nodeContent = nodeContent;
		this.userId = userId;
	}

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

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNodeTitle() {
		return nodeTitle;
	}

	public void setNodeTitle(String nodeTitle) {
		this.nodeTitle = nodeTitle;
	}

	public String getNodeContent() {
		return nodeContent;
	}

	public void setNodeContent(String nodeContent) {
		this.nodeContent = nodeContent;
	}
}
