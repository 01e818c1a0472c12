/*
 * Rebuilds the current user's profile from the JSON that UserDataParser cached under the uid plus
 * "user_data" key, and ignores both the request and the network result. Returns null when
 * PageExtra has no uid, nothing is cached, or the cached text fails to parse.
 */
package com.obdera.medfy.phone.personal.userdata;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.request.QueryType;
import com.obdera.medfy.phone.personal.entity.UserInfo2;
import com.obdera.medfy.phone.personal.util.CacheUtil;

/** 从缓存中获取用户信息 */
public class CachedUserDataLoader implements RawParser {

	@Override
	public Object parse(Context context, RequestData requestData, String result) {
		return loadFromCache(context, requestData, result);
	}

	@Override
	public String getType() {
		// The same type name that UserDataParser.load looks up when the network reply gives no
		// profile.
		return QueryType.Query_UserData.name();
	}

	public UserInfo2 loadFromCache(Context context, RequestData requestData, String result) {
		UserInfo2 userInfo = null;
		// get cached UserInfo
		String uid = PageExtra.getUid();
		if (!TextUtils.isEmpty(uid)) {
			String cachedData = CacheUtil.read(uid + "user_data");
			if (!TextUtils.isEmpty(cachedData) ) {
				try {
					userInfo = UserDataParser.parseUserData(cachedData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return userInfo;
	}

}
