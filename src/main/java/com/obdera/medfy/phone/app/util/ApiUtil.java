/*
 * Builds signed GET URLs for three server endpoints. The constructor captures the app version, the
 * user id and two base URLs from the app configuration. Each getter gathers its parameters into a
 * map and signs a time string together with a key through SignUtils. It then hands a base URL plus
 * a configured path to StringUtils.buildUrl.
 */
package com.obdera.medfy.phone.app.util;

import android.content.Context;

import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.SignatureUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ApiUtil {

	private String appVersion;
	private String userId;
	private Context context;
	private String faqApiUrl;
	private String analysisApiUrl;
	/**
	 * Sent as the platformSource parameter and also the first part of the hot-course signature
	 * input.
	 */
	private String platformSource = "1";

	public ApiUtil(Context context) {
		this.context = context;
		appVersion = SignatureUtils.getPackageInfo(context).versionName;
		userId = PageExtra.getUid();
		faqApiUrl = ConfigManager.getInstance().getProperties().getProperty("faqapi");
		analysisApiUrl = ConfigManager.getInstance().getProperties().getProperty("analysisapi");
	}

	/**
	 * The signature input is platformSource, app version, the formatted current time, the device
	 * app key and the user id, concatenated in that order. The same time string is sent as the
	 * time parameter. The user id is read again from PageExtra, not taken from the field set in
	 * the constructor.
	 */
	public String getHotCourseListUrl() {
		Map<String, String> param = new HashMap<String, String>();
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String userId = PageExtra.getUid();
		String ltime = MedfyPreferences.getInstance().getLongTime();
		String currentTime = time.format(new Date());
		String appKey = DeviceUtils2.getAppKey(context);
		String pkey = SignUtils.sign(platformSource + appVersion + currentTime
				+ appKey + userId);
		param.put("pkey", pkey);
		param.put("time", currentTime);
		param.put("ltime", ltime);
		param.put("version", appVersion);
		param.put("platformSource", platformSource);
		String baseurl = ConfigManager.getInstance().getProperties()
				.getProperty("GET_HOT_COURSE_LIST");
		return StringUtils.buildUrl(faqApiUrl + baseurl, param);
	}

	/**
	 * 获取首页帖子的地址
	 */
	public String getPostListUrl() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String applytime = format.format(new Date());
		String forumKey = ConfigManager.getInstance().getProperties()
				.getProperty("WOMON_SECRET_PKEY");
		// Signs the configured forum key followed by the apply time, and the same apply time goes
		// out in the query. The user id is sent twice, as SID and as uid, and paging is fixed at
		// offset 0 with num 10.
		String key = SignUtils.sign(forumKey + applytime);
		paramsMap.put("SID", PageExtra.getUid());
		paramsMap.put("verifytag", "0");
		paramsMap.put("newtag", "1");
		paramsMap.put("offset", "0");
		paramsMap.put("siteid", "518");
		paramsMap.put("key", key);
		paramsMap.put("applytime", applytime);
		paramsMap.put("num", String.valueOf(10));
		paramsMap.put("pictag", "0");
		paramsMap.put("from", "forum");
		paramsMap
				.put("forumid",
						"164,467,468,469,470,471,472,473,482,483,474,475,476,477,478");
		paramsMap.put("uid", PageExtra.getUid());

		String forumUrl = ConfigManager.getInstance().getProperties().getProperty("baseurl");
		String subUrl = ConfigManager.getInstance().getProperties()
				.getProperty("POSTLIST_INTERFACE");
		return StringUtils.buildUrl(forumUrl + subUrl, paramsMap);
	}

	public String getCourseInfoUrl() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// 拼接请求URL
		String baseurl = analysisApiUrl
				+ ConfigManager.getInstance().getProperties()
						.getProperty("COURSE_INFORMATION_INTERFACE");
		// 取得时间
		String appkey = DeviceUtils2.getAppKey(context);
		String time = DateUtils.format(new Date());
		// Here the time comes from DateUtils.format instead of a local format. The signature order
		// is app key, then time, then a second configured key, unlike the hot-course URL.
		String pkey = SignUtils.sign(appkey
				+ time
				+ ConfigManager.getInstance()
						.getProperties()
						.getProperty("PERSONAL_KEY1"));
		paramsMap.put("type","3");
		paramsMap.put("pkey", pkey);
		paramsMap.put("time", time);
		paramsMap.put("imgpx", "");
		paramsMap.put("appkey", appkey);
		paramsMap.put("platformSource", "1");
		return StringUtils.buildUrl(baseurl, paramsMap);
	}

}
