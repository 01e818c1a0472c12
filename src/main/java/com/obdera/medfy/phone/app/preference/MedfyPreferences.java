/*
 * Stores app settings in the prefs store inherited from AppPreferences through typed getters and
 * setters, each pairing a fixed key with a default returned when the key is absent. Each setter
 * opens an editor, puts one value and commits synchronously, so the value is written when it
 * returns. Some keys are built from a trimmed user name plus a suffix, which keeps per-user values
 * apart. A single instance is created lazily by getInstance; the two static Vitamio methods reach
 * prefs with no instance, which the language allows only because that field is static.
 */
package com.obdera.medfy.phone.app.preference;

import android.annotation.SuppressLint;
import android.content.SharedPreferences.Editor;

import com.obdera.chinaacc.lplayer.utils.CPUUtils;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.StringUtils;

/**
 * 应用管理配置工具类
 */
@SuppressLint("CommitPrefEdits")
public class MedfyPreferences extends AppPreferences {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	protected static MedfyPreferences instance;

	public long getAppStartTime() {
		// Returns 0 when no start time was ever stored.
		return prefs.getLong("app_start_time", 0);
	}

	public void setAppStartTime(long startTime) {
		try {
			Editor editor = prefs.edit();
			editor.putLong("app_start_time", startTime);
			editor.commit();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	// 存储最近回答问题的时间
	public void setAnswerQuestTime(String time) {
		Editor localEditor = prefs.edit();
		localEditor.putString("answerquesttime", time);
		localEditor.commit();
	}

	// 存储用户回复我的更新时间
	public String getReplyMyTime() {
		return prefs.getString("REPLYMY_TIME", "");
	}

	// 存储用户回复我的更新时间
	public void setReplyMyTime(String time) {
		Editor localEditor = prefs.edit();
		localEditor.putString("REPLYMY_TIME", time);
		localEditor.commit();
	}

	// 存储主角角标显示的数字(新回复数)
	public String getTitleFreshNumber() {
		// The count is kept as a string, "0" when unset, so callers must parse it.
		return prefs.getString("titleFreshNumber", "0");
	}

	// 存储主角角标显示的数字(新回复数)
	public void setTitleFreshNumber(String number) {
		Editor localEditor = prefs.edit();
		localEditor.putString("titleFreshNumber", number);
		localEditor.commit();
	}

	// 用户回复我的显示条数[不保证]
	public int getReplyMyNum() {
		return prefs.getInt("REPLYMY_NUM", 0);
	}

	// 设置用户回复我的显示条数[不保证]
	public void setReplyMyNum(int num) {
		Editor localEditor = prefs.edit();
		localEditor.putInt("REPLYMY_NUM", num);
		localEditor.commit();
	}

	// 我的帖子显示条数[不保证]
	public int getMyTopicsNum() {
		return prefs.getInt("MYTOPICS_NUM", 0);
	}

	// 我的帖子显示条数[不保证]
	public void setMyTopicsNum(int num) {
		Editor localEditor = prefs.edit();
		localEditor.putInt("MYTOPICS_NUM", num);
		localEditor.commit();
	}

	// 存储发送过的模板消息FormId
	public String getAllFormIds() {
		// Returns the whole stored string; any joining or splitting of several ids is left to
		// callers.
		return prefs.getString("All_FormIds", "");
	}

	public void setAllFormIds(String formIds) {
		Editor localEditor = prefs.edit();
		localEditor.putString("All_FormIds", formIds);
		localEditor.commit();
	}

	// 怀孕日期
	public void setPrencyDate(String date) {
		Editor localEditor = prefs.edit();
		localEditor.putString("P_prencyDate", date);
		localEditor.commit();
	}

	// 另一半怀孕日期
	public String getHerPrencyDate() {
		// Empty when no date was stored; dates are kept as strings in whatever form the caller
		// passed.
		return prefs.getString("P_herPrencyDate", "");
	}

	// 另一半怀孕日期
	public void setHerPrencyDate(String date) {
		Editor localEditor = prefs.edit();
		localEditor.putString("P_herPrencyDate", date);
		localEditor.commit();
	}

	// 存储安全期上一次刷新日期
	public String getSafeDataTime() {
		return prefs.getString("SAFEDATATIME", "");
	}

	// 存储安全期上一次刷新日期
	public void setSafeDataTime(String time) {
		Editor localEditor = prefs.edit();
		localEditor.putString("SAFEDATATIME", time);
		localEditor.commit();
	}

	// 另一半月经始日期
	public String getHerLatestMenstruation() {
		return prefs.getString("P_herLatestMenstruation", "");
	}

	// 另一半月经期长度
	public int getHerMenstruationPeriod() {
		// 0 when no period length was stored.
		return prefs.getInt("P_herMenstruationPeriod", 0);
	}

	// 末次月经日期
	public void setLatestMenstruation(String date) {
		Editor localEditor = prefs.edit();
		localEditor.putString("P_latestMenstruation", date);
		localEditor.commit();
	}

	// 另一半末次月经日期
	public void setHerLatestMenstruation(String date) {
		Editor localEditor = prefs.edit();
		localEditor.putString("P_herLatestMenstruation", date);
		localEditor.commit();
	}

	// 另一半月经期长度
	public void setHerMenstruationPeriod(int period) {
		Editor localEditor = prefs.edit();
		localEditor.putInt("P_herMenstruationPeriod", period);
		localEditor.commit();
	}

	// 获取服务器uid
	public String getServerUid() {
		// This class has no setter for this key; empty when it was never written.
		return prefs.getString("Sever_uid", "");
	}

	// 获取服务器ssouid
	public String getServerSsoUid() {
		return prefs.getString("Sever_ssouid", "");
	}

	// 懂得版模式
	public int getMyMode() {
		// 0 when no mode was stored.
		return prefs.getInt("MY_Mode", 0);
	}

	// 懂得版模式
	public void setMyMode(int mode) {
		Editor localEditor = prefs.edit();
		localEditor.putInt("MY_Mode", mode);
		localEditor.commit();
	}

	// 第一次点开日历模块
	public void setFirstCalendar(int firstCalendar) {
		Editor localEditor = prefs.edit();
		localEditor.putInt("firstcalendar", firstCalendar);
		localEditor.commit();
	}

	// 获取第一次点开日历模块
	public int getFirstCalendar() {
		return prefs.getInt("firstcalendar", 0);
	}

	// 本地存储昵称
	public void setNickname(String nickname) {
		Editor localEditor = prefs.edit();
		localEditor.putString("nickname", nickname);
		localEditor.commit();
	}

	public int getMajor() {
		// 0 until markMajor runs, which only ever writes 1, so the pair works as a one-way flag.
		return prefs.getInt("major", 0);
	}

	public void markMajor() {
		Editor localEditor = prefs.edit();
		localEditor.putInt("major", 1);
		localEditor.commit();
	}

	// 预测月经期天数
	public String getForecastMenstrationNum() {
		return prefs.getString("forecastmenstruationnum", "");
	}

	// 预测月经期开始日期
	public String getForecastMenstration() {
		return prefs.getString("forecastmenstration", "");
	}

	public static MedfyPreferences getInstance() {
		// Created on the first call; later calls return the same object.
		if (instance == null) {
			instance = new MedfyPreferences();
		}
		return instance;
	}

	public void setFlag(String key, boolean check) {
		Editor localEditor = prefs.edit();
		localEditor.putBoolean(key, check);
		localEditor.commit();
	}

	public boolean getFlag(String key) {
		// Any key never written reads as true, so a flag is on until set false.
		return prefs.getBoolean(key, true);
	}

	// 存储保存ssuid得到的用户名
	public void setSsUserName(String userName) {
		Editor localEditor = prefs.edit();
		localEditor.putString("ssuser_name", userName);
		localEditor.commit();
	}

	public String getBlankValue() {
		// Reads the entry stored under the empty key up to three times and returns it trimmed, or
		// an empty string when it is missing or empty.
		if (prefs.getString("", "") != null && !"".equals(prefs.getString("", ""))) {
			return prefs.getString("", "").trim();
		}
		return "";
	}

	@Override
	public void setString(String key, String value) {
		Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	@Override
	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	@Override
	public void setBoolean(String key, boolean b) {
		Editor localEditor = prefs.edit();
		localEditor.putBoolean(key, b);
		localEditor.commit();
	}

	@Override
	public boolean getBoolean(String key, boolean b) {
		return prefs.getBoolean(key, b);
	}

	/**
	 * 获取昵称
	 */
	public String getName() {
		// Trims on read only; the stored value keeps any spaces setName passed.
		return prefs.getString("name", "").trim();
	}

	public void setName(String name) {
		Editor localEditor = prefs.edit();
		localEditor.putString("name", name);
		localEditor.commit();
	}

	/**
	 * 获取是否使用移动网络
	 */
	public int getMediaCheck() {
		return prefs.getInt("mediacheck", 0);
	}

	public String getImportPath(String defaultPath) {
		return prefs.getString("importpath", defaultPath);
	}

	/**
	 * 视频显示
	 */
	public String getVideoType() {
		// When unset, the default comes from CPUUtils.isHDVideoSupport: "1" if it reports support,
		// else "0".
		return prefs.getString("video_type", CPUUtils.isHDVideoSupport() ? "1" : "0");
	}

	public String getPlayVideoType() {
		// Falls back to getVideoType, so with neither key stored the result follows the CPU check.
		return prefs.getString("play_video_type", this.getVideoType());
	}

	/**
	 * 上次播放时间点
	 */
	public void setPlayPointTime(Boolean playPointTime) {
		Editor localEditor = prefs.edit();
		localEditor.putBoolean("play_pointtime", playPointTime);
		localEditor.commit();
	}

	/**
	 * 上次播放时间点
	 */
	public Boolean getPlayPointTime() {
		// Defaults to true when never stored.
		return prefs.getBoolean("play_pointtime", true);
	}

	/**
	 * 导入路径
	 */
	public void setImportPath(String path) {
		Editor localEditor = prefs.edit();
		localEditor.putString("importpath", path);
		localEditor.commit();
	}

	/**
	 * 存储是否用移动网络
	 */
	public void setMediaCheck(int mediaCheck) {
		Editor localEditor = prefs.edit();
		localEditor.putInt("mediacheck", mediaCheck);
		localEditor.commit();
	}

	/**
	 * 存储是否自动播放
	 */
	public void setPlayCheck(boolean check) {
		Editor localEditor = prefs.edit();
		localEditor.putBoolean("playcheck", check);
		localEditor.commit();
	}

	/**
	 * 获取是否自动播放
	 */
	public boolean isPlayCheck() {
		// Off when never stored.
		return prefs.getBoolean("playcheck", false);
	}

	public void setUseExamCheck(boolean check) {
		Editor localEditor = prefs.edit();
		localEditor.putBoolean("useexamcheck", check);
		localEditor.commit();
	}

	public boolean isUseExamCheck() {
		return prefs.getBoolean("useexamcheck", true);
	}

	public boolean isReadDisturbCheck() {
		return prefs.getBoolean("readDisturbCheck", false);
	}

	public void setPlayVideoType(String type) {
		Editor localEditor = prefs.edit();
		localEditor.putString("play_video_type", type);
		localEditor.commit();
	}

	public int getPlayer() {
		// 0 until setPlayerDefault has written 1.
		return prefs.getInt("player", 0);
	}

	public void setPlayerDefault() {
		Editor localEditor = prefs.edit();
		localEditor.putInt("player", 1);
		localEditor.commit();
	}

	/**
	 * 获取保存的播放倍率
	 */
	public int getPlaySpeed() {
		// Speed defaults to 1 when unset.
		return prefs.getInt("Play_speed", 1);
	}

	/**
	 * 设置播放倍数
	 */
	public void setPlaySpeed(int speed) {
		Editor localEditor = prefs.edit();
		localEditor.putInt("Play_speed", speed);
		localEditor.commit();
	}

	/**
	 * 设置屏幕亮度
	 */
	public void setChrominance(int brightness) {
		Editor localEditor = prefs.edit();
		localEditor.putInt("chrominance", brightness);
		localEditor.commit();
	}

	public int getChrominance() {
		// -1 when no brightness was stored.
		return prefs.getInt("chrominance", -1);
	}

	/**
	 * 是否使用系统播放器
	 */
	public void setUseSysMediaPlayer(boolean mIsUseSysPlayer) {
		Editor localEditor = prefs.edit();
		localEditor.putBoolean("isUseSysMediaPlayer_new", mIsUseSysPlayer);
		localEditor.commit();
	}

	public boolean isUseSysMediaPlayer() {
		return prefs.getBoolean("isUseSysMediaPlayer_new", true);
	}

	public void setLogout(boolean b) {
		Editor localEditor = prefs.edit();
		localEditor.putBoolean("is_logout", b);
		localEditor.commit();
	}

	public boolean isLogout() {
		return prefs.getBoolean("is_logout", false);
	}

	public void setImageUrl(String userName, String imageUrl) {
		// Skips empty URLs and the literal text "null", leaving any earlier URL in place.
		if (!StringUtils.isNotEmpty(imageUrl) || "null".equals(imageUrl)) {
			return;
		}
		Editor localEditor = prefs.edit();
		// The key is the trimmed user name plus a suffix: " user1 " maps to "user1image_url"; a
		// null user name throws NullPointerException on trim.
		localEditor.putString(userName.trim() + "image_url", imageUrl);
		localEditor.commit();
	}

	public String getImageUrl(String userName) {
		String url = prefs.getString(userName.trim() + "image_url", "");
		// A stored "null" reads back as empty.
		if ("null".equals(url)) {
			return "";
		}
		return url;
	}

	public void setFullName(String userName, String score) {
		Editor localEditor = prefs.edit();
		// Same key as setFullName2, so both setters write one value that getFullName and
		// getFullName2 both read.
		localEditor.putString(userName.trim() + "full_name", score);
		localEditor.commit();
	}

	public String getFullName2(String userName) {
		// Empty when unset or "null"; getFullName reads the same key but yields "0" in those
		// cases.
		String name = prefs.getString(userName.trim() + "full_name", "");
		if ("null".equals(name)) {
			return "";
		}
		return name;
	}

	public void setLastFreshTime(String userName, String time) {
		Editor localEditor = prefs.edit();
		localEditor.putString(userName.trim() + "lastfreshtime", time);
		localEditor.commit();
	}

	public String getLastFreshTime(String userName) {
		// Empty when this user has no stored time; the key follows the same trimmed-name scheme as
		// the image URL.
		return prefs.getString(userName.trim() + "lastfreshtime", "");
	}

	public boolean isShowGuide() {
		return prefs.getBoolean("show_guide", true);
	}

	public void setEncryptPswChanged(String userName, boolean changed) {
		Editor localEditor = prefs.edit();
		// Per-user flag under the trimmed name plus "is_change_encrypt_psw"; reads as false until
		// set.
		localEditor.putBoolean(userName.trim() + "is_change_encrypt_psw", changed);
		localEditor.commit();
	}

	public boolean isEncryptPswChanged(String userName) {
		return prefs.getBoolean(userName.trim() + "is_change_encrypt_psw", false);
	}

	public void setDownloading(boolean down) {
		Editor localEditor = prefs.edit();
		localEditor.putBoolean("is_down", down);
		localEditor.commit();
	}

	public void setPrivateKey(String privateKey) {
		Editor localEditor = prefs.edit();
		localEditor.putString("preference_private_key", privateKey);
		localEditor.commit();
	}

	private String getDefaultPrivateKey() {
		// Compares BaseApplication.emailDomain with a fixed list of domains and the first match
		// wins; several domains share a key, and an unmatched domain gets the same key as the
		// first. emailDomain must not be null, or equals throws.
		if (BaseApplication.emailDomain.equals("@school-a.example")) {
			return "PRIVATE_KEY_A";
		} else if (BaseApplication.emailDomain.equals("@school-b.example")) {
			return "PRIVATE_KEY_B";
		} else if (BaseApplication.emailDomain.equals("@school-c.example")) {
			return "PRIVATE_KEY_C";
		} else if (BaseApplication.emailDomain.equals("@school-d.example")) {
			return "PRIVATE_KEY_A";
		} else if (BaseApplication.emailDomain.equals("@school-e.example")) {
			return "PRIVATE_KEY_D";
		} else if (BaseApplication.emailDomain.equals("@school-f.example")) {
			return "PRIVATE_KEY_E";
		} else if (BaseApplication.emailDomain.equals("@school-g.example")) {
			return "PRIVATE_KEY_F";
		} else if (BaseApplication.emailDomain.equals("@school-h.example")) {
			return "PRIVATE_KEY_G";
		} else if (BaseApplication.emailDomain.equals("@school-i.example")) {
			return "PRIVATE_KEY_H";
		}
		return "PRIVATE_KEY_A";
	}

	public String getPrivateKey() {
		// Precedence: a stored preference, then the PERSONAL_KEY3 property from ConfigManager,
		// then the domain default, which is computed on every call even when it goes unused.
		String defaultKey = ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3", this.getDefaultPrivateKey());
		return prefs.getString("preference_private_key", defaultKey);
	}

	public void setErrorLog(String content) {
		Editor localEditor = prefs.edit();
		localEditor.putString("error-log", content);
		localEditor.commit();
	}

	public String getErrorLog() {
		return prefs.getString("error-log", "");
	}

	public void setPlayContinuation(Boolean continuation) {
		Editor localEditor = prefs.edit();
		localEditor.putBoolean("play_continuation", continuation);
		localEditor.commit();
	}

	public Boolean getPlayContinuation() {
		return prefs.getBoolean("play_continuation", true);
	}

	public void setUsingDebug(Boolean using) {
		Editor localEditor = prefs.edit();
		localEditor.putBoolean("is_using_debug", using);
		localEditor.commit();
	}

	public void setFullName2(String userName, String score) {
		Editor localEditor = prefs.edit();
		localEditor.putString(userName.trim() + "full_name", score);
		localEditor.commit();
	}

	public String getFullName(String userName) {
		String name = prefs.getString(userName.trim() + "full_name", "0");
		if ("null".equals(name)) {
			return "0";
		}
		return name;
	}

	public boolean isUseRgbDisplay() {
		return prefs.getBoolean("use_rgb_display", false);
	}

	public void setUseRgbDisplay(boolean useRgbDisplay) {
		Editor localEditor = prefs.edit();
		localEditor.putBoolean("use_rgb_display", useRgbDisplay);
		localEditor.commit();
	}

	/**
	 * 是否使用Vitamio播放器
	 */
	public static void setPlayVitamio(boolean useVitamio) {
		Editor localEditor = prefs.edit();
		localEditor.putBoolean("play_vitamio", useVitamio);
		localEditor.commit();
	}

	/**
	 * 是否使用Vitamio播放器
	 */
	public static boolean isPlayVitamio() {
		return prefs.getBoolean("play_vitamio", false);
	}

	/**
	 * Read by JpushService; nothing in the app writes "push_time_limited", so pushes run all day.
	 */
	public boolean isPushTimeLimited() {
		return prefs.getBoolean("push_time_limited", false);
	}

	public boolean isWatchDogEnabled() {
		// Enabled unless explicitly stored as false.
		return prefs.getBoolean("watch_dog_enabled", true);
	}

	public int getDecodeType() {
		// 0 when no decode type was stored.
		return prefs.getInt("decode_type", 0);
	}

	public String getWebSite() {
		return prefs.getString("website", "");
	}

	public String getPayExtra() {
		return prefs.getString("pay_extra", "");
	}
}
