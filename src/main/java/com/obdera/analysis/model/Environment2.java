package com.obdera.analysis.model;

/**
 * 运行环境: the platform a session runs on; its code is the session's platform.
 */
public enum Environment2 {
	ANDROID_MOBILE("1");

	private final String code;

	Environment2(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
