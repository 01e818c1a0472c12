/*
 * Parser registered under REQUEST_LOGIN that reads a JSON login reply into a UserInfo2. Fields are
 * filled only when code reads as the string 0; in every other case an empty UserInfo2 is returned.
 */
package com.obdera.frame.parser;

import android.content.Context;

import com.obdera.frame.model.UserInfo2;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.request.RequestType;

import org.json.JSONObject;

/**
 * 登录信息解析类
 *
 * <p>
 * 注册方式:
 * parserFactory.registerParsers(Arrays.asList((RawParser) new LoginParser()));
 */
public class LoginParser implements RawParser<Object> {

	@Override
	public Object parse(Context context, RequestData requestData, String raw) {
		return parseLogin(context, requestData, raw);
	}

	@Override
	public String getType() {
		return RequestType.REQUEST_LOGIN.name();
	}

	/**
	 * 登录信息解析,封装到UserInfo2中.
	 *
	 * @param context
	 *            上下文环境
	 * @param requestData
	 *            请求数据
	 * @param raw
	 *            HTTP原始返回数据.
	 * @return 返回UserInfo2对象.
	 */
	public UserInfo2 parseLogin(Context context, RequestData requestData,
			String raw) {

		UserInfo2 userInfo = new UserInfo2();
		try {
			JSONObject json = new JSONObject(raw);
			// optString converts a numeric 0 to "0", so it matches too, and missing keys become
			// empty strings. JSON that cannot be parsed is caught, and the untouched object is
			// returned.
			if ("0".equals(json.optString("code"))) {
				userInfo.setSsoUid(json.optString("ssouid"));
				userInfo.setSid(json.optString("sid", ""));

				userInfo.setFullName(json.optString("fullname", ""));
				userInfo.setIconUrl(json.optString("iconUrl", ""));
				userInfo.setMobile(json.optString("mobilePhone", ""));
				userInfo.setEmail(json.optString("email", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

}
