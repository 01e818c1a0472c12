/*
 * Produces millisecond timestamps as decimal strings. The expiry time is the current time plus
 * 600000 ms; for example, a clock reading of 1000 gives "601000".
 */
package com.obdera.medfy.phone.personal.entity;

/**
 * 短信验证码的有效期: 时间以毫秒字符串表示, 与user_verfycode表的ptime比较
 */
public class ServerTime {

	/** 验证码有效时长: 10分钟 */
	private static final long VALID_TIME = 10 * 60 * 1000L;

	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getExpireTime() {
		return String.valueOf(System.currentTimeMillis() + VALID_TIME);
	}
}
