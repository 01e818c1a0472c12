/*
 * Plain holder for one saved push message. id is the row's _id, used by markRead, and read mirrors
 * the state column.
 */
package com.obdera.frame.jpush.entity;

/**
 * 推送历史中的一条消息
 */
public class JpushMsg {
	public long id;
	public String pushId;
	public String title;
	public String message;
	public String url;
	public String pushDate;
	public boolean read;

	public boolean isRead() {
		return read;
	}
}
