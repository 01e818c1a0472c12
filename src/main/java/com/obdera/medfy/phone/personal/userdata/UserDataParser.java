/*
 * Handles the user-profile reply. A successful response is cached under the uid plus "user_data"
 * and parsed into a UserInfo2; otherwise the profile is read back from that cache through the
 * parser for the Query_UserData type. CachedUserDataLoader shares parseUserData, and
 * saveUserDataField patches one field of the cached JSON after a local edit so that later cache
 * reads match it.
 */
package com.obdera.medfy.phone.personal.userdata;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.obdera.frame.parser.RawParserFactory;
import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.QueryType;
import com.obdera.medfy.phone.personal.entity.UserInfo2;
import com.obdera.medfy.phone.personal.util.CacheUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息的解析和缓存
 */
public class UserDataParser implements RawParser {

    @Override
    public Object parse(Context context, RequestData requestData, String result) {
        return load(context, requestData, result);
    }

    @Override
    public String getType() {
        return DataType.UserData.name();
    }

    /**
     * Returns null only when both the network reply and the cache fallback give nothing.
     */
    public UserInfo2 load(Context context, RequestData requestData, String result) {
        UserInfo2 userInfo = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jobj = new JSONObject(result);
                String code = jobj.optString("code");
                // code=1表示请求成功
                if ("1".equals(code)) {
                    String uid = jobj.optString("uid");
                    if (TextUtils.isEmpty(uid)) {
                        // When the reply carries no uid, the one from PageExtra is used, so the
                        // cache key still matches the one CachedUserDataLoader reads.
                        uid = PageExtra.getUid();
                    }
                    // 缓存数据
                    if (!TextUtils.isEmpty(uid))
                        CacheUtil.save(uid + "user_data", result);
                    // parse
                    userInfo = parseUserData(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 需要从本地获取
        if (userInfo == null) {
            try {
                // Reached on empty input, on a code other than "1", or on a parse exception; the
                // cast needs the factory's Query_UserData parser to return a UserInfo2.
                userInfo = (UserInfo2) RawParserFactory.getInstance().getParser(QueryType.Query_UserData.name()).parse(context, requestData, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userInfo;
    }

    /**
     * Html.fromHtml turns markup and entities into plain text, so "a&amp;b" becomes "a&b"; on any
     * exception the input comes back unchanged.
     */
    public static String stripHtml(String value) {
        try {
            value = Html.fromHtml(value).toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static UserInfo2 parseUserData(String result) throws JSONException {
        // optJSONObject returns null when "userdata" is missing, which makes the next optString
        // call throw; load and CachedUserDataLoader catch that and treat it as no profile.
        JSONObject jobj = new JSONObject(result).optJSONObject("userdata");
        // parse
        UserInfo2 userInfo = new UserInfo2();
        userInfo.setIconUrl(stripHtml(jobj.optString("iconUrl")));
        userInfo.setNickName(stripHtml(jobj.optString("nickName")));
        userInfo.setSex(stripHtml(jobj.optString("sex")));
        userInfo.setAddress(stripHtml(jobj.optString("address")));
        userInfo.setBirthday(stripHtml(jobj.optString("birthday")));
        userInfo.setFullName(stripHtml(jobj.optString("fullName")));
        String mphone = stripHtml(jobj.optString("mobilePhone"));
        // Removes every "|", so "12|34" becomes "1234".
        userInfo.setMobilePhone(mphone.contains("|") ? mphone.replace("|", "") : mphone);
        userInfo.setEmail(stripHtml(jobj.optString("email")));
        userInfo.setProvince(stripHtml(jobj.optString("province")));
        userInfo.setCity(stripHtml(jobj.optString("city")));
        userInfo.setSign(stripHtml(jobj.optString("sign")));
        int fullC = 0;
        try {
            // Accepts a plain integer or one followed by "%": both "85%" and "85" give 85, and
            // anything else leaves completion at 0.
            String fullCStr = jobj.optString("fullC").trim();
            if (!TextUtils.isEmpty(fullCStr)) {
                if (fullCStr.contains("%"))
                    fullC = Integer.parseInt(fullCStr.split("%")[0]);
                else
                    fullC = Integer.parseInt(fullCStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        userInfo.setCompletion(fullC);
        return userInfo;
    }

    /** 修改某个字段后，同步更新缓存 */
	public static void saveUserDataField(String field, String value) {
		String uid = PageExtra.getUid();
		if (!TextUtils.isEmpty(uid)) {
			String uidKey = uid + "user_data";
			String cachedData = CacheUtil.read(uidKey);
			if (!TextUtils.isEmpty(cachedData)) {
				try {
					JSONObject cachedObj = new JSONObject(cachedData);
					// update field
					JSONObject userdata = cachedObj.optJSONObject("userdata");
					// putOpt stores nothing when field or value is null. With no uid, an empty
					// cache, or cached JSON that has no userdata object, the cache is left as it
					// was.
					userdata.putOpt(field, value);
					// save
					CacheUtil.save(uidKey, cachedObj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
