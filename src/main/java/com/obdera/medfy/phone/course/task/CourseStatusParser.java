/*
 * Parses the server's listening history, saves each accepted entry through CourseDao as it goes,
 * and returns the saved entries. It serves the RawParser lookup under History_Online and is also
 * called directly by HistoryRequest.
 */
package com.obdera.medfy.phone.course.task;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.utils.DateUtils;
import com.obdera.medfy.phone.course.db.CourseDao;
import com.obdera.medfy.phone.course.entity.CourseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析服务器的听课记录(History_Online), 存入CourseDao
 */
public class CourseStatusParser implements RawParser {

	@Override
	public Object parse(Context context, RequestData data, String raw) {
		return parseHistory(raw);
	}

	@Override
	public String getType() {
		return "History_Online";
	}

	/**
	 * code为1时返回保存的记录, 否则返回null. updateTime无法解析或晚于现在的记录不保存
	 */
	public List<CourseItem> parseHistory(String raw) {
		if (TextUtils.isEmpty(raw)) {
			return null;
		}
		List<CourseItem> items = null;
		try {
			JSONObject ret = new JSONObject(raw);
			// A code sent as the number 1 also matches, because optString converts it to "1".
			if ("1".equals(ret.optString("code"))) {
				items = new ArrayList<CourseItem>();
				JSONArray array = ret.optJSONArray("history");
				// A missing history array yields an empty list, not null.
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					CourseItem item = new CourseItem();
					item.setUid(json.optString("uid"));
					item.setCwareId(json.optString("cwareid"));
					item.setVideoId(json.optString("videoid"));
					item.setNextBeginTime(json.optString("nextBeginTime"));
					item.setUpdateTime(json.optString("updateTime"));
					item.setCwId(json.optString("cwid"));
					item.setSubjectId(json.optString("eduSubjectID"));
					Date date = DateUtils.parse(item.getUpdateTime());
					if (date != null && date.before(new Date())) {
						// Saving happens inside the loop. If a later entry throws, the entries
						// saved so far stay stored, and the partial list is still returned.
						CourseDao.saveHistory(item);
						items.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
}
