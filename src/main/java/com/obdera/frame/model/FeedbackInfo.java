/*
 * Pair of feedback text and contact address, set at construction and still publicly mutable.
 */
package com.obdera.frame.model;

/**
 * 意见反馈内容
 */
public class FeedbackInfo {
	/** 反馈内容 */
	public String content;
	/** 联系方式 */
	public String email;

	public FeedbackInfo(String content, String email) {
		this.content = content;
		this.email = email;
	}
}
