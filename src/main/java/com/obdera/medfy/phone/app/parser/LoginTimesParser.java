/*
 * Reads a user's login statistics. parseLoginTimes accepts only responses with code "1". It then
 * hands the text to parseLoginTimesJson, which parses it again and copies each field as a string.
 */
package com.obdera.medfy.phone.app.parser;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.entity.LoginStats;
import com.obdera.medfy.phone.app.request.DataType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户登录时间及次数
 */
public class LoginTimesParser implements RawParser {

	private String tag = "GetUserLoginTimesParser";

	@Override
	public Object parse(Context context, RequestData request, String raw) {

		return parseLoginTimes(context, request, raw);
	}

	@Override
	public String getType() {
		return DataType.USER_LOGIN_TIMES.name();
	}

	/**
	 * Null for empty raw, a code other than "1", or any parse failure.
	 */
	public LoginStats parseLoginTimes(Context context, RequestData request, String raw) {
		LoginStats userLoginTimes = null;
		if (!TextUtils.isEmpty(raw)) {
			try {
				JSONObject o = new JSONObject(raw);
				String code = o.optString("code");
				if ("1".equals(code)) {
					userLoginTimes = parseLoginTimesJson(raw);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return userLoginTimes;
	}

	/**
	 * Parses raw a second time and does not check the code itself, so a direct caller gets an
	 * object from any well-formed response; malformed text throws JSONException.
	 */
	public static LoginStats parseLoginTimesJson(String raw) throws JSONException {

		JSONObject object = new JSONObject(raw);

		LoginStats userLoginTimes = new LoginStats();
		// Mapping goes by key as written: msg becomes the alias, imsg the remark, and the response
		// code itself the school name.
		userLoginTimes.setUserAlias(object.optString("msg"));
		userLoginTimes.setRemark(object.optString("imsg"));
		userLoginTimes.setSchoolName(object.optString("code"));
		userLoginTimes.setRank(object.optString("todayLogRank"));
		userLoginTimes.setConsecutiveDays(object.optString("continuousLogDays"));
		userLoginTimes.setYearLoginCount(object.optString("yearLogTimes"));

		return userLoginTimes;
	}

}
