package com.obdera.medfy.phone.faq.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 版块: a board of the forum list with its forums.
 */
public class AnswerParts {
	private int boardid;
	private String boardtitle;
	/** the forums of this board */
	private List<AnswerForum> newsList = new ArrayList<AnswerForum>();

	public int getBoardid() {
		return boardid;
	}

	public void setBoardid(int boardid) {
		this.boardid = boardid;
	}

	public String getBoardtitle() {
		return boardtitle;
	}

	public void setBoardtitle(String boardtitle) {
		this.boardtitle = boardtitle;
	}

	public List<AnswerForum> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<AnswerForum> newsList) {
		this.newsList = newsList;
	}

}
