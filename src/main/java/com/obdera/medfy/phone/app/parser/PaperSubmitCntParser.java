/*
 * Returns the number of paper submissions from the response's "submitTimes" field when its code is
 * "1".
 */
package com.obdera.medfy.phone.app.parser;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.request.DataType;

import org.json.JSONObject;

/**
 * 解析提交试卷的次数
 */
public class PaperSubmitCntParser implements RawParser {

	@Override
	public Object parse(Context context, RequestData request, String raw) {

		return parseSubmitCount(context, request, raw);
	}

	@Override
	public String getType() {
		return DataType.PaperSubmitCnt.name();
	}

	/**
	 * Returns 0 for empty raw, another code, an absent field, or any failure; getString throws
	 * when "code" is missing, which also yields 0.
	 */
	public Integer parseSubmitCount(Context context, RequestData request, String raw) {
		int count = 0;
		if (!TextUtils.isEmpty(raw)) {
			try {
				JSONObject jObject = new JSONObject(raw);
				String code = jObject.getString("code");
				if ("1".equals(code)) {
					if (jObject.has("submitTimes"))
						count = jObject.optInt("submitTimes");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return count;
	}
}
