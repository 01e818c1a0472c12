/*
 * Write-only holder for the three values from a QQ authorization; this class gives no way to read
 * them back.
 */
package com.obdera.medfy.phone.login.entity;

/**
 * QQ授权登录返回的openid, access_token和pfkey
 */
public class QqLoginInfo {

	private String openId;
	private String accessToken;
	private String pfKey;

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setPfKey(String pfKey) {
		this.pfKey = pfKey;
	}
}
