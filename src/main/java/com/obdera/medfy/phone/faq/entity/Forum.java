/*
 * Forum summary with id, title, topic and post totals, today's counts, and the last poster id and
 * time. All of them are held as Strings and exposed through getters and setters.
 */
package com.obdera.medfy.phone.faq.entity;

public class Forum {
	private String forumid;
	private String forumtitle;
	/**
	 * Counts are Strings, so the caller must parse them before using them as numbers. Only the
	 * default constructor exists, so each field stays null until its setter runs.
	 */
	private String topics;
	private String posts;
	private String todaytopics;
	private String todayposts;
	private String lastuid;
	private String lasttime;

	public String getForumid() {
		return forumid;
	}

	public void setForumid(String forumid) {
		this.forumid = forumid;
	}

	public String getForumtitle() {
		return forumtitle;
	}

	public void setForumtitle(String forumtitle) {
		this.forumtitle = forumtitle;
	}

	public String getTopics() {
		return topics;
	}

	public void setTopics(String topics) {
		this.topics = topics;
	}

	public String getPosts() {
		return posts;
	}

	public void setPosts(String posts) {
		this.posts = posts;
	}

	public String getTodaytopics() {
		return todaytopics;
	}

	public void setTodaytopics(String todaytopics) {
		this.todaytopics = todaytopics;
	}

	public String getTodayposts() {
		return todayposts;
	}

	public void setTodayposts(String todayposts) {
		this.todayposts = todayposts;
	}

	public String getLastuid() {
		return lastuid;
	}

	public void setLastuid(String lastuid) {
		this.lastuid = lastuid;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

}
