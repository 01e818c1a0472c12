/*
 * Mutable bean for one login user: an id, a login name and a password. It is Serializable so it
 * can travel through Java object serialization.
 */
package com.obdera.medfy.phone.login.entity;

import java.io.Serializable;

/**
 * 本地User表中的登录用户: uid(_id), 登录名(UserName)和解密后的密码(UserPsw)
 */
public class LocalUser implements Serializable {

	private String uid;
	private String userName;
	private String password;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
