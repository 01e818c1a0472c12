/*
 * Username and password for a login, set directly on the public fields.
 */
package com.obdera.frame.model;

/**
 * 登录请求的账号信息
 */
public class LoginInfo {
	public String username;
	public String password;
}
