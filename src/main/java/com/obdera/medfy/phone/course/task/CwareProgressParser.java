/*
 * Turns a courseware progress response into a small map with keys "cwid" and "progress". It is
 * registered under the Get_CwareProgress data type name. It returns null for empty input, for any
 * code other than "1", and for any parse failure.
 */
package com.obdera.medfy.phone.course.task;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.request.DataType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CwareProgressParser implements RawParser {

	@Override
	public Object parse(Context context, RequestData data, String value) {
		return parseProgress(context, data, value);
	}

	@Override
	public String getType() {
		return DataType.Get_CwareProgress.name();
	}

	/**
	 * Example: {"code":"1","learnProgressMap":{"cwid":"a7","thisProgress":"30"}} gives {cwid=a7,
	 * progress=30}. Example: {"code":"0"} gives null.
	 */
	public Map<String, String> parseProgress(Context context, RequestData data,
			String value) {

		if (!TextUtils.isEmpty(value)) {
			JSONObject obj;
			Map<String, String> progress = null;
			try {
				obj = new JSONObject(value);
				// optString gives "" when "code" is absent, so that case also falls through to a
				// null result.
				String code = obj.optString("code");
				if ("1".equals(code)) {
					progress = new HashMap<String, String>();
					// If "learnProgressMap" is absent, vobj is null and the next line throws. The
					// catch then discards the map already created, so null is returned.
					JSONObject vobj = obj.optJSONObject("learnProgressMap");
					// Missing fields inside the map become "", not null, so the map always holds
					// both keys once it is built.
					String cwid = vobj.optString("cwid");
					String thisProgress = vobj.optString("thisProgress");
					progress.put("cwid", cwid);
					progress.put("progress", thisProgress);
				}
			} catch (Exception e) {
				e.printStackTrace();
				progress = null;
			}
			return progress;
		} else {
			return null;
		}

	}
}
