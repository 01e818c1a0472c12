/*
 * Serves the area query from the local cache, ignoring raw: it rebuilds the same file path and key
 * AreaInfoParser saved under and feeds the cached text to AreaInfoParser.parseAreaInfoJson.
 */
package com.obdera.medfy.phone.app.parser;

import android.content.Context;

import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.entity.CategoryGroup;
import com.obdera.medfy.phone.app.request.QueryType;
import com.obdera.medfy.phone.personal.util.CacheUtil;

import java.util.List;

/**
 * 省市地区列表
 * 
 */
public class CachedAreaInfoParser implements RawParser {

	@Override
	public Object parse(Context context, RequestData request, String raw) {
		return parseCachedAreaInfo(context, request, raw);
	}

	@Override
	public String getType() {
		return QueryType.Query_AreaInfo.name();
	}

	public List<CategoryGroup> parseCachedAreaInfo(Context context,
			RequestData request, String raw) {
		// 从缓存中读取
		String filePath = CacheUtil.getCacheDir()
				+ CacheUtil.getFileName(AreaInfoParser.areaInfoName);
		String areaInfoJson = CacheUtil.readCache(AreaInfoParser.areaInfoCacheKey,
				filePath);
		// An empty or null cache read produces an empty list, not null, because parseAreaInfoJson
		// checks with TextUtils.isEmpty.
		return AreaInfoParser.parseAreaInfoJson(areaInfoJson);
	}

}
