/*
 * Holds the user fields returned by login or registration, all of them strings, including code.
 * Each value is written separately through its setter.
 */
package com.obdera.frame.model;

/**
 * 登录、注册返回的用户信息
 */
public class UserInfo2 {
	private String code;
	private String ssoUid;
	private String sid;
	private String fullName;
	private String iconUrl;
	private String mobile;
	private String email;

	public void setCode(String code) {
		this.code = code;
	}

	public void setSsoUid(String ssoUid) {
		this.ssoUid = ssoUid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
