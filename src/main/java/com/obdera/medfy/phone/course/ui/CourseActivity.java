/*
 * Hosts the user's CourseFragment under the title "My courses" and keeps course history in sync.
 * The right title view acts as a login button and is visible only while logged out. Every onResume
 * rechecks the login state and sends a signed history request. The response's history entries
 * whose updateTime is already past are saved through CourseDao.
 */
package com.obdera.medfy.phone.course.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.ui.BaseTitleActivity;
import com.obdera.medfy.phone.course.db.CourseDao;
import com.obdera.medfy.phone.course.entity.CourseItem;
import com.obdera.medfy.phone.course.fragment.CourseFragment;
import com.obdera.medfy.phone.login.LoginActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseActivity extends BaseTitleActivity {

	public final static Uri CHANGE_URI = Uri
			.parse("content://observer/change");
	TextView loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Removing the saved support-fragment state makes the container always get a fresh
		// CourseFragment below.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		getLeftView().setVisibility(View.GONE);
		loginButton = getRightView();
		setTitle("我的课程");
		getSupportFragmentManager().beginTransaction().replace(R.id.container,
				new CourseFragment()).commitAllowingStateLoss();
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, LoginActivity.class);
				CourseActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// This check runs on each resume, so coming back from LoginActivity hides the button.
		if (PageExtra.isLogin()) {
			loginButton.setVisibility(View.GONE);
			loginButton.setText("");
		} else {
			loginButton.setVisibility(View.VISIBLE);
			loginButton.setText("登录");
		}
		// An empty subject id means the signature and the query carry no subject value.
		requestHistory("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed without calling super, so the activity is not closed by the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void requestHistory(String eduSubjectID) {
		Map<String, String> map = new HashMap<String, String>();
		String time = DateUtils.format(new Date());
		String version = DeviceUtils2.getVersionName(activity);
		String ltime = MedfyPreferences.getInstance().getLongTime();
		String key = MedfyPreferences.getInstance().getToken();
		// The signature input is, in order, uid, eduSubjectID, "1", version, time, token, then the
		// "PERSONAL_KEY3" property. With eduSubjectID "", that part adds nothing.
		map.put("pkey",
				SignUtils.sign(PageExtra.getUid()
						+ eduSubjectID
						+ "1"
						+ version
						+ time
						+ key
						+ ConfigManager.getInstance().getProperties()
								.getProperty("PERSONAL_KEY3")));
		map.put("ltime", ltime);
		map.put("time", time);
		map.put("userID", PageExtra.getUid());
		map.put("eduSubjectID", eduSubjectID);
		// This "1" must match the "1" in the signature input above.
		map.put("platformSource", "1");// 平台来源
		map.put("version", version);

		// The address is the "courseapi" base followed by the interface path read from
		// configuration.
		String url = StringUtils.buildUrl(ConfigManager.getInstance().getProperties()
				.getProperty("courseapi")
				+ ConfigManager.getInstance().getProperties()
						.getProperty("COURSE_HISTORY_GETNEXTBEGINETIMEBATCH_INTERFACE"), map);
		Logger2.debug(tag, "get next begine time batch\n\turl:" + url);
		StringRequest request = new StringRequest(
				url, new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						handleHistoryResponse((String) response);
					}

					public void handleHistoryResponse(String teacherListBack) {

						Logger2.debug(tag,
								"get next begine time batch\n");
						try {
							JSONObject jsonObject = new JSONObject(
									teacherListBack);
							// getString throws when "code" is absent, and the catch below ends
							// handling. Only code "1" is processed.
							String errCode = jsonObject.getString("code");
							if (errCode.equals("1")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("history");
								int length = jsonArray.length();
								for (int i = 0; i < length; i++) {
									JSONObject historyJson = jsonArray
											.getJSONObject(i);
									CourseItem history = new CourseItem();
									history.setUid(historyJson
											.optString("uid"));
									history.setCwareId(historyJson
											.optString("cwareid"));
									history.setVideoId(historyJson
											.optString("videoid"));
									history.setNextBeginTime(historyJson
											.optString("nextBeginTime"));
									history.setUpdateTime(historyJson
											.optString("updateTime"));
									history.setCwId(historyJson.optString("cwid"));
									history.setSubjectId(historyJson
											.optString("eduSubjectID"));
									// An entry is saved only if updateTime parses to a moment
									// before now. An entry dated tomorrow, or one with an
									// unparseable time, is skipped.
									Date date = DateUtils.parse(historyJson
											.optString("updateTime"));
									if (date != null && date.before(new Date())) {
										CourseDao.saveHistory(history);
									}
								}
							}
						} catch (JSONException e) {
							// A malformed entry stops the loop, and the entries already saved stay
							// saved.
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged; nothing is shown to the user or retried.
						Logger2.error(tag, "获取听课记录失败" + error.toString());
					}
				});
		BaseApplication.getInstance().addRequest(request, tag);
	}
}
