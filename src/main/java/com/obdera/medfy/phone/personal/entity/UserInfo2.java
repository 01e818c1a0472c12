/*
 * Mutable profile bean. Several fields are reached under names that differ from the field:
 * nickName through getNickname and two setter spellings, sex through getGender, address through
 * getArea, mobilePhone through getPhone, setPhone and setMobilePhone, and completion through
 * getPercent. iconUrl, province, city and both passwords have setters only in this class.
 */
package com.obdera.medfy.phone.personal.entity;

/**
 * 个人资料。修改资料时作为请求体，非空字段按字段名作为参数提交
 */
public class UserInfo2 {

	private String iconUrl;
	private String nickName;
	private String sex;
	private String address;
	private String birthday;
	private String fullName;
	private String mobilePhone;
	private String email;
	private String province;
	private String city;
	private String sign;
	private String oldPassword;
	private String newPassword;
	/** 资料完整度，百分数 */
	private transient int completion;

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * setNickName and setNickname write the same nickName field, so callers may use either
	 * spelling.
	 */
	public String getNickname() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setNickname(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * getGender returns whatever was stored by setSex.
	 */
	public String getGender() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * getArea returns the address field set by setAddress.
	 */
	public String getArea() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPhone() {
		return mobilePhone;
	}

	/**
	 * setMobilePhone and setPhone both write mobilePhone, which getPhone reads.
	 */
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setPhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	/**
	 * completion is transient, so Java serialization, and serializers that honour the modifier,
	 * leave it out; getPercent is its only reader.
	 */
	public int getPercent() {
		return completion;
	}

	public void setCompletion(int completion) {
		this.completion = completion;
	}
}
