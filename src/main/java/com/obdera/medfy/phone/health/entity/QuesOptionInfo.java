/*
 * Holds one answer option of a question: the ids of its test and question, plus its option text,
 * sequence, value and answer as strings. The checked flag records whether the option is picked and
 * starts false. sequence can be set but has no getter here.
 */
package com.obdera.medfy.phone.health.entity;

public class QuesOptionInfo {
	private String testid;
	private String quesoption;
	private String sequence;
	private String quesvalue;
	private String answer;
	private String questionid;
	private boolean checked;

	public String getTestid() {
		return testid;
	}

	public void setTestid(String testid) {
		this.testid = testid;
	}

	public String getQuesoption() {
		return quesoption;
	}

	public void setQuesoption(String quesoption) {
		this.quesoption = quesoption;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getQuesvalue() {
		return quesvalue;
	}

	public void setQuesvalue(String quesvalue) {
		this.quesvalue = quesvalue;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getQuestionid() {
		return questionid;
	}

	public void setQuestionid(String questionid) {
		this.questionid = questionid;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
