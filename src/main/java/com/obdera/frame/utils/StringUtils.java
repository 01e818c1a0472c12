/*
 * Validates and normalizes strings. It offers emptiness checks of differing strictness, email and
 * phone patterns, query-string building and percent-encoding of URLs. It also turns video IDs into
 * file-safe keys and builds local proxy playback addresses; each group of same-purpose methods
 * delegates to one method.
 */
package com.obdera.frame.utils;

import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Eleven digits, starting with 1 and then 3 to 9, e.g. 13812345678.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * An optional area code of 0 plus two or three digits with an optional hyphen, then a 7 or 8
	 * digit number, then an optional hyphenated extension of 1 to 6 digits, e.g. 010-12345678-123.
	 */
	private static final Pattern TELEPHONE = Pattern
			.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");

	/** 本地解密代理地址 */
	private static final String PROXY_URL = "http://127.0.0.1:12345/";

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * 非空、非空白且不是文字"null"
	 */
	public static boolean isNotNull(String s) {
		// Whitespace-only strings and any case of "null" fail, so " NULL " gives false here while
		// isNotBlank accepts it.
		return s != null && s.trim().length() > 0
				&& !"null".equalsIgnoreCase(s.trim());
	}

	public static boolean isNull(String s) {
		return !isNotNull(s);
	}

	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isValid(String s) {
		return isNotNull(s);
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	public static boolean isMobileNumber(String s) {
		return s != null && MOBILE.matcher(s.trim()).matches();
	}

	public static boolean isTelephoneNumber(String s) {
		return s != null && TELEPHONE.matcher(s.trim()).matches();
	}

	/** null返回"" */
	public static String toSafeString(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	/**
	 * 把参数拼接到url后
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		if (url == null || params == null) {
			return url;
		}
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Entry<String, String> entry : params.entrySet()) {
			// appendQueryParameter encodes each key and value and keeps the url's existing query.
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return builder.toString();
	}

	/**
	 * 同buildUrl, 另加appFlag=3
	 */
	public static String appendParams(String url, Map<String, String> params) {
		// Writes appFlag into the caller's map, overwriting any value already there; with null
		// params nothing is added.
		if (params != null)
			params.put("appFlag", "3");
		return buildUrl(url, params);
	}

	/**
	 * 对url中的空格和非ASCII字符转码, 保留url的分隔符
	 */
	public static String encode(String url) {
		if (url == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// ASCII characters other than space pass through unchanged, including % and
			// separators, so existing escapes are kept.
			if (c == ' ') {
				sb.append("%20");
			} else if (c > 127) {
				try {
					// Each non-ASCII char is encoded on its own as UTF-8, e.g. "a b/中" becomes
					// "a%20b/%E4%B8%AD".
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String encodeUrl(String url) {
		return encode(url);
	}

	public static String convertUrl(String url) {
		return encode(url);
	}

	/**
	 * 视频ID转成可做文件名和下载记录键的形式
	 */
	public static String toFileName(String videoId) {
		if (videoId == null)
			return "";
		// Trims, then turns each of \ / : * ? " < > | and any whitespace into _, e.g. "ab/c d"
		// gives "ab_c_d".
		return videoId.trim().replaceAll("[\\\\/:*?\"<>|\\s]", "_");
	}

	public static String encodeKey(String videoId) {
		return toFileName(videoId);
	}

	public static String normalize(String videoId) {
		return toFileName(videoId);
	}

	public static String formatVideoId(String videoId) {
		return toFileName(videoId);
	}

	public static String format(String videoId) {
		return toFileName(videoId);
	}

	/** 视频文件旁的密钥文件 */
	public static String getKeyFilePath(String path) {
		return path + ".key";
	}

	/** 在线播放时代理要取的源地址 */
	public static String getOnlineProxyAddress(String path) {
		return path;
	}

	/** 在线播放时交给播放器的代理地址 */
	public static String getOnlinePlayUrl(String path) {
		return PROXY_URL + new File(Uri.parse(path).getPath()).getName();
	}

	/** 本地播放时交给播放器的代理地址 */
	public static String getLocalPlayUrl(String path) {
		// Appends the whole path, so "/sdcard/v.mp4" yields a double slash after the port.
		return PROXY_URL + path;
	}
}
