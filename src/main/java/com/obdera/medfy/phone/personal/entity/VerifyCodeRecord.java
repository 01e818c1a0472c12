/*
 * Mutable bean for one verification-code row: phone number, code and ptime, all kept as strings,
 * with ptime being a millisecond count in text form.
 */
package com.obdera.medfy.phone.personal.entity;

/**
 * user_verfycode表的一条记录: 手机号, 服务器返回的签名验证码和过期时间(毫秒)
 */
public class VerifyCodeRecord {

	private String phoneNumber;
	private String verifyCode;
	private String ptime;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getPtime() {
		return ptime;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}
}
