package com.obdera.analysis.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应检查工具.
 */
public class ResponseUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** A reply succeeds when it is JSON whose code is 1. */
	public static boolean isSuccess(String result) {
		if (isEmpty(result)) {
			return false;
		}
		try {
			return "1".equals(new JSONObject(result).optString("code"));
		} catch (JSONException e) {
			return false;
		}
	}
}
