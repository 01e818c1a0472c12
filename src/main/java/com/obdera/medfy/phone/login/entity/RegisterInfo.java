/*
 * Immutable bean for a registration. All four values are fixed in the constructor and only read
 * afterwards; UnboundAccountFragment builds one from its form fields at click time.
 */
package com.obdera.medfy.phone.login.entity;

/**
 * 绑定页注册的账号, 密码, 手机号和验证码
 */
public class RegisterInfo {

	private String account;
	private String password;
	private String phone;
	private String verCode;

	public RegisterInfo(String account, String password, String phone, String verCode) {
		this.account = account;
		this.password = password;
		this.phone = phone;
		this.verCode = verCode;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getVerCode() {
		return verCode;
	}
}
