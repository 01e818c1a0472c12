/*
 * Holds the fields of a username check reply as strings, including count. Each value is set
 * separately through its setter.
 */
package com.obdera.frame.model;

/**
 * 用户名检查结果
 */
public class CheckNameResult {
	private String code;
	private String msg;
	private String count;
	private String domainList;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setDomainList(String domainList) {
		this.domainList = domainList;
	}
}
