/*
 * Turns a third-party login result JSON into a QqLoginInfo.
 */
package com.obdera.medfy.phone.login.parse;

import org.json.JSONObject;

import com.obdera.medfy.phone.login.entity.QqLoginInfo;

public class LoginResultParser {

	public static QqLoginInfo parseLoginResult(JSONObject result) {
		String ret = result.optString("ret");

		QqLoginInfo qqInfo = new QqLoginInfo();
		// Only "ret" equal to "0" fills the fields. A missing or other "ret" gives an empty
		// object, never null.
		if (ret.equals("0")) {
			qqInfo.setOpenId(result.optString("openid"));
			qqInfo.setAccessToken( result.optString("access_token"));
			qqInfo.setPfKey(result.optString("pfkey"));
		}

		return qqInfo;
	}
}
