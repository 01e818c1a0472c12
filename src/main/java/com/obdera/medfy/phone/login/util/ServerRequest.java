/*
 * Builds signed query URLs for the FAQ and chat services. The constructor fixes one timestamp, one
 * random value, the app version, the site id and the API bases from config, so every URL built
 * from one instance shares them. Each build method adds its parameters to one shared map and
 * appends it to a base URL. The map is never cleared, so a second build on the same instance also
 * carries the first call's keys.
 */
package com.obdera.medfy.phone.login.util;

import android.content.ContentValues;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.SiteConfig;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;

/**
 * 服务器请求拼装参数工具类
 * 
 */
public class ServerRequest {

	/** 加密的密钥 */
	private String secret;
	/** 最后一次登陆的时间 */
	private String loginTime;
	/** 拼装参数 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/** 存放数据库的键值对 */
	private ContentValues values = new ContentValues(20);
	/** FAQ的BaseURL */
	private String faqBaseUrl = MedfyPreferences.getInstance().getPrivateKey();
	/** FAQ Api */
	private String faqApi;
	/** serverApi */
	private String courseApi;
	/** 时间 */
	private String time;
	/** 随机数 */
	private String random;
	/** 平台来源 */
	private String platformSource;
	/** 网校 ID */
	private String siteId;
	/** 聊天系统API */
	private String chatApi;
	/** 拼装信息路径 */
	private String chatMsgPath;
	/** 拼装版本号 */
	private String version;
	/** 每一个页面自己的ID */
	private String pageId;
	private Properties properties;

	public ServerRequest() {
		// 全局的唯一 key
		pageId = PageExtra.getUid();
		platformSource = "1";
		// 拿当前的日期

		time = DateUtils.formatDate(new Date());
		// 获取随机数
		random = String.valueOf(new Random().nextLong());
		version = DeviceUtils2.getVersion(BaseApplication.getInstance());
		siteId = SiteConfig.getSiteId();

		properties = ConfigManager.getInstance().getProperties();
		faqApi = properties.getProperty("faqapi");
		courseApi = properties.getProperty("courseapi");
		chatApi = properties.getProperty("chatapi");
		chatMsgPath = properties.getProperty("CHAT_MSG");

	}

	/**
	 * faq url 拼装
	 */
	public String buildFaqUrl() {

		// 从sp里面取出loginTime
		loginTime = MedfyPreferences.getInstance().getLongTime();
		// 取出存在sp的secret密钥
		secret = MedfyPreferences.getInstance().getToken();

		// 将系统时间，新的版本号，新的加密密钥封装到signStr字符串中
		String signStr = time + platformSource + version + properties.getProperty("PERSONAL_KEY3") + secret;
		// 对signStr字符串加密
		String pkey = SignUtils.sign(signStr);
		// 将数据放入表中
		params.put("ltime", loginTime);
		// ltime and the token are re-read from preferences on each call, unlike time and version,
		// which are fixed at construction.
		params.put("pkey", pkey);
		params.put("platformSource", platformSource);
		params.put("time", time);
		params.put("version", version);

		String faqPictureUrl = ConfigManager.getInstance().getProperties().getProperty("FAQ_PICTURE_URL_INTERFACE");
		// 拼接参数后返回url
		return StringUtils.appendParams(faqApi + faqPictureUrl, params);

	}

	/**
	 * 创建服务器时间参数
	 */
	public String buildChatTimeUrl(String ssoUid) {
		// 将现在日期格式时间放入parms表中
		params.put("ptime", time);
		params.put("cmd", "gettime");
		params.put("siteid", siteId);
		params.put("ssouid", ssoUid);

		// 将需要的数据进行字符串拼接
		String signStr = "gettime" + time + "CHAT_SIGN_SALT" + ssoUid;
		// 然后将字符串加密
		String pKey = SignUtils.sign(signStr);
		params.put("pktime", pKey);

		// random is added after signing, so it is not part of the signed string.
		params.put("random", random);
		return StringUtils.appendParams(chatApi + chatMsgPath, params);
	}

}
