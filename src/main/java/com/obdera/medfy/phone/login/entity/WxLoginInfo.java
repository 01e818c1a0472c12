/*
 * Serializable holder for the WeChat openId, which this class only reads.
 */
package com.obdera.medfy.phone.login.entity;

import java.io.Serializable;

/**
 * 微信授权登录的结果, 随WX_OPENID_SUCSS广播的"wxdate"传递
 */
public class WxLoginInfo implements Serializable {

	private String openId;

	public String getOpenId() {
		return openId;
	}
}
