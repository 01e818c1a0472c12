/*
 * Handles the private-key response. The raw text is cached to a file under a fixed key before
 * parsing. parsePrivateKeyJson then copies code, privateKey and longtime into ContentValues. It is
 * static and takes only the text, so cached content can be parsed the same way.
 */
package com.obdera.medfy.phone.app.parser;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.personal.util.CacheUtil;

import org.json.JSONObject;

public class PrivateKeyParser implements RawParser{

	/**
	 * Key and file name together locate the cached response.
	 */
	public static String privateKeyCacheKey = "private_key" + CacheUtil.keySuffix;
	public static String privateKeyName="private_key";
	@Override
	public Object parse(Context context, RequestData request, String raw) {
		return parsePrivateKey(context, request, raw);
	}

	@Override
	public String getType() {
		return DataType.REQUEST_KEY.name();
	}
	
	/**
	 * Null only for empty raw or when caching throws, since the cache write comes first and skips
	 * parsing on failure.
	 */
	public ContentValues parsePrivateKey(Context context, RequestData request, String raw) {
		ContentValues values = null;
		if (!TextUtils.isEmpty(raw)) {
			try {
				// 缓存
				String filePath = CacheUtil.getCacheDir()
						+ CacheUtil.getFileName(privateKeyName);
				CacheUtil.saveCache(privateKeyCacheKey, filePath, raw);
				values = PrivateKeyParser.parsePrivateKeyJson(raw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return values;
	}
	

	// 获取用户私钥
	public static ContentValues parsePrivateKeyJson(String raw) {
		// Never null: malformed JSON gives empty values.
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(raw)) {
			try {
				JSONObject jObject = new JSONObject(raw);
				String code = jObject.optString("code");
				if ("1".equals(code)) {
					values.put("code", jObject.optString("code"));
					values.put("privateKey", jObject.optString("privateKey"));
					values.put("longtime", jObject.optString("longtime"));
				}
				// "code" is stored in every case, so a response with code "0" yields only {code:
				// "0"}.
				values.put("code", jObject.optString("code"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return values;
	}
	
}
