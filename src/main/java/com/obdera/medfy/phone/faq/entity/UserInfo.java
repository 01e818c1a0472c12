/*
 * Plain getter and setter record of the local user's profile, holding nickname, password, avatar
 * URL and period settings, with no parsing or checks of its own.
 */
package com.obdera.medfy.phone.faq.entity;

/**
 * 用户信息: the USER_INFO2 row of the local user.
 */
public class UserInfo {
	private String nickname;
	/** date of the latest period */
	private String latestmenstruation;
	/** days a period lasts */
	private int menstruationnumber;
	/** days of a cycle */
	private int menstruationperiod;
	private String password;
	private String userImgUrl;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Returns the date exactly as it was set; no format is checked or converted here.
	 */
	public String getLatestmenstruation() {
		return latestmenstruation;
	}

	public void setLatestmenstruation(String latestmenstruation) {
		this.latestmenstruation = latestmenstruation;
	}

	/**
	 * Both period lengths are int day counts that read 0 when never set, while the latest date
	 * stays an unparsed String.
	 */
	public int getMenstruationnumber() {
		return menstruationnumber;
	}

	public void setMenstruationnumber(int menstruationnumber) {
		this.menstruationnumber = menstruationnumber;
	}

	public int getMenstruationperiod() {
		return menstruationperiod;
	}

	public void setMenstruationperiod(int menstruationperiod) {
		this.menstruationperiod = menstruationperiod;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}

	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}

}
