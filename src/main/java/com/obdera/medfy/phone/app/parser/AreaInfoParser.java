/*
 * Parses the province and area list. The network path saves the raw text to a cache file before
 * parsing, and parseAreaInfoJson is static so CachedAreaInfoParser can rebuild the same groups
 * from that file. Areas are first bucketed by parentAreaID in a TreeMap. Each province then takes
 * the bucket whose key equals its provinceID, and only provinces that receive areas are returned.
 */
package com.obdera.medfy.phone.app.parser;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.entity.CategoryGroup;
import com.obdera.medfy.phone.app.entity.TextItem;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.personal.util.CacheUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省市地区列表
 */
public class AreaInfoParser implements RawParser{

	/**
	 * Key and file name must match what CachedAreaInfoParser reads, or the cached copy is never
	 * found.
	 */
	public static String areaInfoCacheKey = "area_info" + CacheUtil.keySuffix;
	public static String areaInfoName="area_info";
	@Override
	public Object parse(Context context, RequestData request, String raw) {
		return parseAreaInfo(context, request, raw);
	}

	@Override
	public String getType() {
		return DataType.Get_AreaInfo.name();
	}
	
	/**
	 * The cache is written before parsing, so a response that later fails to parse is still
	 * stored; empty raw returns null.
	 */
	public List<CategoryGroup> parseAreaInfo(Context context, RequestData request, String raw) {
		List<CategoryGroup> list = null;
		if (!TextUtils.isEmpty(raw)) {
			String filePath = CacheUtil.getCacheDir() + CacheUtil.getFileName(areaInfoName);
			CacheUtil.saveCache(areaInfoCacheKey, filePath, raw);
			list = parseAreaInfoJson(raw);
		}
		return list;
	}
	
	public static List<CategoryGroup> parseAreaInfoJson(String raw) {
		// Never null: empty when raw is empty, code is not "1", or parsing fails before any
		// province is added.
		List<CategoryGroup> list = new ArrayList<CategoryGroup>();
		if (!TextUtils.isEmpty(raw)) {
			TextItem areaInfo = null;
			Map<Integer, List<TextItem>> areaInfoMap = new TreeMap<Integer, List<TextItem>>();
			List<TextItem> info = null;
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(raw);
				String jsonCode = jsonObject.optString("code");
				if ("1".equals(jsonCode)) {
					//地区
					JSONArray jsonArr = jsonObject.optJSONArray("areaList");
					if (null != jsonArr) {
						int length = jsonArr.length();
						JSONObject json = null;
						int parentID = 0;
						for (int i = 0; i < length; i++) {
							json = jsonArr.optJSONObject(i);
							areaInfo = new TextItem();
							parentID = json.optInt("parentAreaID");
							// TextItem fields are reused here: order holds the parent id, count
							// holds the area id.
							areaInfo.setOrder(parentID);
							areaInfo.setCount(json.optInt("areaID"));
							areaInfo.setText(json.optString("areaName"));
							// Example: areas {parent 5, id 51} and {parent 5, id 52} end up as key
							// 5 mapped to [51, 52].
							if (!areaInfoMap.containsKey(parentID)) {
								info = new ArrayList<TextItem>();
								info.add(areaInfo);
							} else {
								info = areaInfoMap.get(parentID);
								info.add(areaInfo);
							}
							areaInfoMap.put(parentID, info);
						}
					}
					//省份
					JSONArray jsonArr2 = jsonObject.optJSONArray("provinceList");
					if (null != jsonArr2) {
						int length = jsonArr2.length();
						JSONObject json = null;
						for (int i = 0; i < length; i++) {
							json = jsonArr2.optJSONObject(i);
							CategoryGroup g = new CategoryGroup();
							g.setName(json.optString("provinceName"));
							int provinceID = json.optInt("provinceID");
							g.setOrder(provinceID);
							List<TextItem> aInfo = new ArrayList<TextItem>();
							// Linear scan for the matching key; removing the entry means a later
							// province with the same id finds no areas and is dropped.
							Iterator<Map.Entry<Integer, List<TextItem>>> it = areaInfoMap.entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry<Integer, List<TextItem>> entry = it.next();
								if (entry.getKey() == provinceID) {
									aInfo.addAll(entry.getValue());
									it.remove();
									break;
								}
							}
							// Provinces with no areas are skipped, and areas whose parent matches
							// no province stay in the map and are discarded.
							if (!aInfo.isEmpty()) {
								g.setItems(aInfo);
								list.add(g);
							}
						}
					}
				}
			} catch (Exception e) {
				// Groups added before the failure are still returned.
				e.printStackTrace();
			}
		}
		return list;
	}
	
}
