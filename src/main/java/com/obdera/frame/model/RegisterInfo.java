/*
 * Account fields for a registration, set directly on the public fields.
 */
package com.obdera.frame.model;

/**
 * 注册请求的账号信息
 */
public class RegisterInfo {
	public String username;
	public String password;
	public String realName;
	public String mobile;
}
