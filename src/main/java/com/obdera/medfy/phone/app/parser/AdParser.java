/*
 * Turns an ad response into a list of SchoolInfo entries, one per element of the "resulturl"
 * array, storing the image address in detail, the image name in name and the link in code.
 */
package com.obdera.medfy.phone.app.parser;

import android.text.TextUtils;

import com.obdera.medfy.phone.app.entity.SchoolInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdParser {

	public static List<SchoolInfo> parseAds(String raw) {
		SchoolInfo info = null;
		List<SchoolInfo> list = null;
		try {
			if (!TextUtils.isEmpty(raw)) {
				JSONObject json = new JSONObject(raw);
				int code = json.optInt("code");
				if (code == 1) {
					JSONArray array = json.optJSONArray("resulturl");
					if (array.length() > 0) {
						list = new ArrayList<SchoolInfo>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							info = new SchoolInfo();
							info.setDetail(object.optString("imgurl"));
							info.setName(object.optString("imgname"));
							info.setCode(object.optString("linkurl"));
							list.add(info);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null unless raw is non-empty, "code" is 1 and the array has elements; a failure before
		// the list exists gives null, while one inside the loop returns the entries added so far.
		return list;
	}
}
