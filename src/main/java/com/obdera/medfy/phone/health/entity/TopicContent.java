/*
 * Carries one forum topic: ids, title, author and nickname fields, an add time as a string, view,
 * like and reply counts, status flags and a list of image URLs. It is a getter and setter holder
 * with no validation; only topicContent and aList start with non-null values.
 */
package com.obdera.medfy.phone.health.entity;

import com.obdera.medfy.phone.faq.entity.ImgUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * 版块帖子内容
 * 
 * 
 */
public class TopicContent {

	// 帖子id
	private int topicId;

	// 帖子标题
	private String topicTtile;

	// 帖子作者
	private String ssouid;

	// 帖子添加时间
	private String addTime;

	// 分类id
	private int forumId;

	// 浏览数
	private int views;

	// 0未审核 1 已审核
	private int verify;

	// 喜欢数
	private int interests = 0;

	public int getInterests() {
		return interests;
	}

	public void setInterests(int interests) {
		this.interests = interests;
	}

	public int getVerify() {
		return verify;
	}

	public void setVerify(int verify) {
		this.verify = verify;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public String getSsouid() {
		return ssouid;
	}

	public void setSsouid(String ssouid) {
		this.ssouid = ssouid;
	}

	/**
	 * Both getTopicTitle and getTopicTtile read the same topicTtile field, and setTopicTtile is
	 * the only way to set it.
	 */
	public String getTopicTitle() {
		return topicTtile;
	}

	public void setTopicTtile(String topicTtile) {
		this.topicTtile = topicTtile;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getForumId() {
		return forumId;
	}

	public void setForumId(int forumId) {
		this.forumId = forumId;
	}

	// 帖子的第一条内容，一般是说明
	private String topicContent = "";

	/**
	 * Returns an empty string rather than null unless setTopicContent was passed null.
	 */
	public String getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	// 回复数
	private int postCount;

	public int getPostCount() {
		return postCount;
	}

	public void setPostCount(int postCount) {
		this.postCount = postCount;
	}

	// 图片的urllist
	private List<ImgUrl> aList = new ArrayList<ImgUrl>();

	/**
	 * Returns the list object itself, so adding or removing images through it changes this topic;
	 * it starts empty and is null only if setaList was given null.
	 */
	public List<ImgUrl> getaList() {
		return aList;
	}

	public void setaList(List<ImgUrl> aList) {
		this.aList = aList;
	}

	private String nickname;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTopicTtile() {
		return topicTtile;
	}

	// 是否匿名
	private int anonymous;

	/**
	 * Stored as an int with no range check, so any value set is returned as is.
	 */
	public int getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}

	private int ishide;

	public int getIshide() {
		return ishide;
	}

	public void setIshide(int ishide) {
		this.ishide = ishide;
	}

	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
