/*
 * Holds the detail of one push message. parseFrom fills it from a JSON object, and the getters
 * read it.
 */
package com.obdera.frame.jpush.model;

import org.json.JSONObject;

/**
 * 一条推送消息的详情
 */
public class JpushDetail {
	private String pushId;
	private String title;
	private String content;
	private String url;
	private String pushDate;

	/**
	 * 从详情接口的msgDetail对象读取
	 */
	public void parseFrom(JSONObject json) {
		// A missing key becomes an empty string, so after parseFrom the getters return "" for it,
		// not null. Before parseFrom is called, every getter returns null.
		pushId = json.optString("pushID", "");
		title = json.optString("title", "");
		content = json.optString("content", "");
		url = json.optString("url", "");
		pushDate = json.optString("pushDate", "");
	}

	public String getPushId() {
		return pushId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getPushDate() {
		return pushDate;
	}
}
