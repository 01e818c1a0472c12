/*
 * Builds signed request URLs for account operations: sending and requesting SMS verification
 * codes, changing the password, and updating the mobile phone. Each method joins the "courseapi"
 * base property with an endpoint property from ConfigManager, fills a parameter map, and passes
 * both to StringUtils.buildUrl. Each map carries a pkey, produced by SignUtils.sign over a fixed
 * concatenation of some of the parameter values. The first two methods end that string with
 * getSignKey(); requestVerifyCode ends it with the key and then the stored token. modifyUserData
 * signs with the token alone. The methods only build URLs; the caller sends them.
 */
package com.obdera.medfy.phone.personal.util;

import android.content.Context;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.SignatureUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 修改项
 * 
 */
public class ModifyItem {

	/**
	 * 发送验证码
	 * 
	 * @return
	 */
	public static String sendVerifyCode(String userId, String phone) {
		String ptime = DateUtils.formatDate(new Date());
		Map<String, String> map = new HashMap<String, String>();
		map.put("platformSource", "1");
		map.put("time", ptime);
		map.put("userName", userId);
		map.put("phone", phone);
		// Order matters: userId, phone, time, platform "1", then the site key. Changing any part
		// or its order changes the pkey.
		String pkey = SignUtils.sign(userId + phone + ptime + "1" + getSignKey());
		map.put("pkey", pkey);
		String url = ConfigManager.getInstance().getProperties().getProperty("courseapi")
				+ ConfigManager.getInstance().getProperties().getProperty("send_note_verify_code");
		return StringUtils.buildUrl(url, map);
	}

	/**
	 * 修改密码
	 * 
	 * @return
	 */
	public static String modifyPassword(String userId, String password,
			String code) {
		String ptime = DateUtils.formatDate(new Date());
		Map<String, String> map = new HashMap<String, String>();
		map.put("platformSource", "1");
		// This endpoint names its fields "ptime" and "uid", not "time" and "userName" as in
		// sendVerifyCode.
		map.put("ptime", ptime);
		map.put("uid", userId);
		// 密码由ResetPwdActivity放在POST请求体中，不放在URL里
		map.put("verifyCode", code);
		// The password is part of the signed string even though the map does not carry it.
		String pkey = SignUtils.sign(userId + password + code + ptime + getSignKey());
		map.put("pkey", pkey);
		// The random value is outside the pkey and makes each built URL different.
		map.put("random", String.valueOf(new Random().nextLong()));
		String url = ConfigManager.getInstance().getProperties().getProperty("courseapi")
				+ ConfigManager.getInstance().getProperties().getProperty("modify_password1");
		return StringUtils.buildUrl(url, map);
	}

	/**
	 * 请求验证码
	 * 
	 * @param phone
	 * @param ctx
	 * @return
	 */
	public static String requestVerifyCode(String phone, Context ctx) {
		String ptime = DateUtils.formatDate(new Date());
		String version = SignatureUtils.getPackageInfo(ctx).versionName;
		// Login time and token both come from MedfyPreferences, so they reflect the last stored
		// login.
		String logTime = MedfyPreferences.getInstance().getLongTime();
		String sign = MedfyPreferences.getInstance().getToken();
		// The phone number is not part of this pkey; the signed string is "1", version, time, site
		// key, token.
		String pkey = SignUtils.sign("1" + version + ptime + getSignKey() + sign);

		// 请求参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("ltime", logTime);
		map.put("phone", phone);
		map.put("pkey", pkey);
		map.put("platformSource", "1");
		map.put("time", ptime);
		map.put("type", "1");
		map.put("version", version);
		String url = ConfigManager.getInstance().getProperties().getProperty("courseapi")
				+ ConfigManager.getInstance().getProperties().getProperty("USER_GET_VERTIFYCODE");
		return StringUtils.buildUrl(url, map);

	}

	/**
	 * 修改用户资料
	 * 
	 * @return
	 */
	public static String modifyUserData(Context ctx, String key, String value) {
		String platformSource = "1";
		// The version here comes from DeviceUtils2, while requestVerifyCode reads it from package
		// info.
		String version = DeviceUtils2.getVersionName(ctx);
		String time = DateUtils.formatDate(new Date());
		// The signed string is user ID, platform, version, time and token; the phone value in
		// "mobilePhone" is not signed.
		String pkey = SignUtils.sign(key + platformSource + version + time
				+ MedfyPreferences.getInstance().getToken());

		Map<String, String> map = new HashMap<String, String>();
		map.put("random", String.valueOf(new Random().nextLong()));
		map.put("platformSource", platformSource);
		map.put("pkey", pkey);
		map.put("userID", key);
		map.put("version", version);
		map.put("time", time);
		map.put("mobilePhone", value);
		String url = ConfigManager.getInstance().getProperties().getProperty("courseapi")
				+ ConfigManager.getInstance().getProperties().getProperty("MODIFY_USER_DATA");

		return StringUtils.buildUrl(url, map);
	}

	/**
	 * 密钥
	 */
	public static String getSignKey() {

		String signKey = "";

		// Chooses the sign key from BaseApplication.emailDomain.
		if (BaseApplication.emailDomain == "@site-a.example") {
			signKey = "YOUR_SIGN_KEY_1";
		} else if (BaseApplication.emailDomain == "@site-b.example") {
			signKey = "YOUR_SIGN_KEY_2";
		} else if (BaseApplication.emailDomain == "@site-c.example") {
			signKey = "YOUR_SIGN_KEY_3";
		} else if (BaseApplication.emailDomain == "@site-d.example") {
			signKey = "YOUR_SIGN_KEY_1";
		} else if (BaseApplication.emailDomain == "@site-e.example") {
			signKey = "YOUR_SIGN_KEY_4";
		} else if (BaseApplication.emailDomain == "@site-f.example") {
			signKey = "YOUR_SIGN_KEY_5";
		} else if (BaseApplication.emailDomain == "@site-g.example") {
			signKey = "YOUR_SIGN_KEY_6";
		} else if (BaseApplication.emailDomain == "@site-h.example") {
			signKey = "YOUR_SIGN_KEY_7";
		} else if (BaseApplication.emailDomain == "@site-i.example") {
			signKey = "YOUR_SIGN_KEY_8";
		} else {
			// Domains matching no branch use the same key as the first and fourth branches.
			signKey = "YOUR_SIGN_KEY_1";
		}

		return signKey;
	}
}
