/*
 * Fetches one video's learning progress with a Volley GET and delivers it as a Double rounded to
 * two decimals. The response text goes to parseProgressMap, which reads cwid and thisProgress from
 * "learnProgressMap". extractProgress then turns the progress text into a number, using 0.0 when
 * it is missing or not numeric.
 */
package com.obdera.medfy.phone.course.task;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.obdera.medfy.phone.course.task.BaseRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取课程进度 任务
 */
public class ProgressRequest extends BaseRequest<Double> {
	private Double progress;
	private Map<String, String> progressMap;
	private Context context;

	public ProgressRequest(Context context, String url,
			Response.Listener<Double> successListener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener, successListener);
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<Double> parseNetworkResponse(NetworkResponse response) {
		Response<Double> result = null;
		try {
			String string = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Both fields keep only the latest response's values.
			progressMap = parseProgressMap(string);
			this.progress = extractProgress(progressMap);
			result = Response.success(
					progress,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (Exception e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	/**
	 * 解析
	 * 
	 * @param json
	 * @return Map<String,String>
	 */
	public Map<String, String> parseProgressMap(String json) {
		if (!TextUtils.isEmpty(json)) {
			Map<String, String> map = null;
			try {
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.optString("code");
				// Codes other than "1" and empty text give null. If "learnProgressMap" is absent,
				// the exception is caught and the empty map just created is returned.
				if ("1".equals(code)) {
					map = new HashMap<String, String>();
					/** 查询进度接口 **/
					JSONObject progressMapObject = jsonObject
							.optJSONObject("learnProgressMap");
					// optString gives "" for a missing key, which later yields a progress of 0.0.
					String cwId = progressMapObject.optString("cwid");
					String thisProgress = progressMapObject.optString("thisProgress");
					
					map.put("cwid", cwId);
					map.put("progress", thisProgress);
					return map;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return map;
			}
		}
		return null;
	}

	/**
	 * 提取进度
	 * 
	 * @param map
	 * @return double
	 */
	private Double extractProgress(Map<String, String> map) {
		// The 0.00 default is returned for a null map, empty text or non-numeric text. Otherwise
		// "0.456" parses to 0.456, formats as "0.46" and is returned as 0.46.
		Double value = 0.00;
		if (map != null) {
			String progress = map.get("progress");
			if (!TextUtils.isEmpty(progress)) {
				try {
					value = Double.parseDouble(progress);

					// Locale.US keeps the decimal separator a dot, so parseDouble can read the
					// formatted text back on any device locale.
					DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
					value = Double.parseDouble(df.format(value));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
}
