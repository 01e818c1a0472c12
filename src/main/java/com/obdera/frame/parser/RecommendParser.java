/*
 * Parser registered under REQUEST_RECOMMEND that turns a JSON reply into a list of FrameInfo
 * entries, one per element of reccommendList. Entries are produced only when code is the string 1
 * and the array is present; otherwise the list is empty.
 */
package com.obdera.frame.parser;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.model.FrameInfo;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.request.RequestType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 推荐应用解析类.
 *
 * <p>
 * 注册方式:
 * parserFactory.registerParsers(Arrays.asList((RawParser) new
 * RecommendParser()));
 */
public class RecommendParser implements RawParser<Object> {

	@Override
	public Object parse(Context context, RequestData requestData, String raw) {
		return parseRecommend(context, requestData, raw);
	}

	@Override
	public String getType() {
		return RequestType.REQUEST_RECOMMEND.name();
	}

	/**
	 * 解析推荐列表数据.
	 *
	 * @param context
	 *            上下文环境
	 * @param requestData
	 *            请求数据
	 * @param raw
	 *            HTTP原始返回数据.
	 * @return 推荐信息列表.
	 */
	public List<FrameInfo> parseRecommend(Context context,
			RequestData requestData, String raw) {

		List<FrameInfo> list = new ArrayList<FrameInfo>();
		// A null or empty raw returns the empty list. A missing code makes getString throw, which
		// is caught below, again leaving the list empty.
		if (!TextUtils.isEmpty(raw)) {
			try {
				JSONObject jo = new JSONObject(raw);
				String code = jo.getString("code");
				if ("1".equals(code) && jo.has("reccommendList")) {
					JSONArray jsonArray = jo.getJSONArray("reccommendList");
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						// The field-to-setter pairing is fixed here, for example recomid to name
						// and downloadlink to size. Code reading these FrameInfo objects must
						// follow the same pairing.
						JSONObject obj = jsonArray.getJSONObject(i);
						FrameInfo info = new FrameInfo();
						info.setName(obj.optString("recomid"));
						info.setUrl(obj.optString("appPackageName"));
						info.setType(obj.optString("appName"));
						info.setPath(obj.optString("appNameRecommend"));
						info.setAuthor(obj.optString("platform"));
						info.setVersion(obj.optString("siteName"));
						info.setSize(obj.optString("downloadlink"));
						info.setMd5(obj.optString("appUrl"));
						// optInt gives 0 when orderShow is missing or not numeric.
						info.setState(obj.optInt("orderShow"));
						list.add(info);
					}
				}
			} catch (Exception e) {
				// An error part way through the array keeps the entries added before it.
				e.printStackTrace();
			}
		}
		return list;

	}

}
