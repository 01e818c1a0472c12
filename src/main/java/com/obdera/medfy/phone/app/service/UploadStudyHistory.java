/*
 * Uploads the current user's course listening history from the local course database and clears
 * the sent entries once the server confirms. uploadStudyHistory reads the list and, if it is
 * non-empty, sendHistory posts it as JSON in a signed form request on the application's shared
 * Volley queue, tagged "SYNC". Only a reply whose "code" is "1" clears the history; errors are
 * just logged, so the rows stay for the next attempt.
 */
package com.obdera.medfy.phone.app.service;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormStringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.course.entity.CourseItem;
import com.obdera.medfy.phone.course.db.CourseDao;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadStudyHistory {

	private Context context;
	/**
	 * Fetched once in the constructor; it supplies the API path and the signing key.
	 */
	private Properties properties;

	public UploadStudyHistory(Context context) {
		this.context = context;
		this.properties = ConfigManager.getInstance().getProperties();
	}

	public void uploadStudyHistory() {
		List<CourseItem> courseItems = CourseDao.getHistoryList(PageExtra.getUid());
		if (courseItems != null && courseItems.size() > 0) {
			sendHistory(courseItems);
		} else {
			Logger2.info("SYNC", "没有听课数据");
		}
	}

	public void sendHistory(List<CourseItem> courseList) {
		// The endpoint is the courseapi base plus the COURSE_HISTORY_SAVENEXTBEGINETIME_INTERFACE
		// path from config.
		String apiPath = properties.getProperty("courseapi") + properties.getProperty("COURSE_HISTORY_SAVENEXTBEGINETIME_INTERFACE");
		FormStringRequest request = new FormStringRequest(apiPath, new Response.Listener<String>() {
			@Override public void onResponse(String response) {
				Logger2.info("TAG", "学习纪录提交成功\n");
				if (StringUtils.isNotEmpty(response)) {
					try {
						JSONObject object = new JSONObject(response);
						if ("1".equals(object.getString("code"))) {
							// Clears the list that was captured when the request was built, not a
							// fresh read.
							CourseDao.clearHistory(courseList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				Logger2.error("SYNC", "学习纪录提交失败" + error.toString());
			}
		});

		try {
			// Parameters are written into the map from request.getParams() before the request is queued at
			// the end.
			Map<String, String> params = request.getParams();
			String time = DateUtils.formatDate(new Date());
			// The stored long time is sent as "ltime". The stored token goes only into the
			// signature and is never sent as a parameter.
			String uid = MedfyPreferences.getInstance().getLongTime();
			String pkey = MedfyPreferences.getInstance().getToken();
			String history = CourseDao.toHistoryJson(courseList);
			String version = DeviceUtils2.getVersionName(context);
			// The signature input is the history JSON, then "1", version, time, token and
			// PERSONAL_KEY3; the literal "1" equals the platformSource value sent below.
			String key = SignUtils.sign(history + "1" + version + time + pkey + properties.getProperty("PERSONAL_KEY3"));
			params.put("pkey", key);
			params.put("ltime", uid);
			params.put("time", time);
			params.put("history", history);
			params.put("platformSource", "1");
			params.put("version", version);
		} catch (com.android.volley.AuthFailureError e) {
			e.printStackTrace();
		}
		BaseApplication.getInstance().addToRequestQueue(request, "SYNC");
	}
}
