/*
 * Holds one question's result: content, answer, value and position as strings, and an int count.
 * questionid can be set but has no getter here.
 */
package com.obdera.medfy.phone.health.entity;

public class QuestionResult {
	private String questionid;
	private String content;
	private String answer;
	private String questionvaluse;
	private String questionpostion;
	/**
	 * The only int field here; it reads 0 until setCount is called.
	 */
	private int count;

	public void setQuestionid(String questionid) {
		this.questionid = questionid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getQuestionvaluse() {
		return questionvaluse;
	}

	public void setQuestionvaluse(String questionvaluse) {
		this.questionvaluse = questionvaluse;
	}

	public String getQuestionpostion() {
		return questionpostion;
	}

	public void setQuestionpostion(String questionpostion) {
		this.questionpostion = questionpostion;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
