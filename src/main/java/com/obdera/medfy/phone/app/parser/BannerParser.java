/*
 * Maps each element of the "resulturl" array to a BannerInfo carrying its image and link URLs,
 * without checking a response code.
 */
package com.obdera.medfy.phone.app.parser;

import android.content.Context;

import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.course.entity.BannerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析轮播条
 */
public class BannerParser implements RawParser {

	@Override
	public Object parse(Context context, RequestData request, String raw) {
		return parseBanners(context, request, raw);
	}

	@Override
	public String getType() {
		return DataType.Banner.name();
	}

	public List<BannerInfo> parseBanners(Context context, RequestData request, String raw) {
		// Always returns a list, empty when the array is missing, empty, or the text is not valid
		// JSON.
		List<BannerInfo> infos = new ArrayList<BannerInfo>();
		try {
			JSONObject json = new JSONObject(raw);
			JSONArray urls = json.optJSONArray("resulturl");
			if (null != urls && urls.length() > 0) {
				int length = urls.length();
				infos = new ArrayList<BannerInfo>();
				for (int i = 0; i < length; i++) {
					// A non-object element yields null here, and the resulting exception is
					// caught, so banners read before it are still returned.
					JSONObject object = urls.optJSONObject(i);
					BannerInfo b = new BannerInfo();
					b.setImgUrl(object.optString("imgurl"));
					b.setLinkUrl(object.optString("linkurl"));
					infos.add(b);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}
}
