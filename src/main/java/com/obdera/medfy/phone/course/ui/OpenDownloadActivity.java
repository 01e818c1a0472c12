/*
 * Lets the user apply for early download permission. A checkbox image must be ticked before the OK
 * button acts, and the button's background mirrors the tick state. Confirming sends a signed GET
 * request through the app's Volley queue. A response with code 1 turns on the download switch for
 * the current subject and user in the local database, shows the message and closes the screen; any
 * other code or a network error only shows a toast.
 */
package com.obdera.medfy.phone.course.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.course.db.CourseDataManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class OpenDownloadActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleView;
	private TextView leftButton;
	private ImageView checkImage;
	private TextView okButton;
	/**
	 * This flag alone holds the tick state. updateOkButton must follow each change so the button's
	 * colour matches.
	 */
	private boolean checked = false;

	@Override
	protected void initContentView() {
		setContentView(R.layout.open_download_layout);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.bar_title);
		leftButton = (TextView) findViewById(R.id.bar_left);
		ViewUtils.expandTouchArea(leftButton, 80, 80, 80, 80);
		checkImage = (ImageView) findViewById(R.id.imageView);
		okButton = (TextView) findViewById(R.id.okButton);
		titleView.setText("申请提前开通下载权限");
		updateOkButton();

	}

	@Override
	protected void initListeners() {
		leftButton.setOnClickListener(this);
		checkImage.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left:
			finish();
			break;
		case R.id.imageView:
			if (checked) {
				checked = false;
				checkImage.setImageResource(R.drawable.checkbox_unselected);

			} else {
				checked = true;
				checkImage.setImageResource(R.drawable.checkbox_selected);

			}
			updateOkButton();
			break;
		case R.id.okButton:
			if (checked) {
				String userID = PageExtra.getUid();
				// 开放下载
				String time = DateUtils.formatDate(new Date());
				String version = DeviceUtils2.getVersionName(activity);
				// The signature covers userID, time, platform source "1", app version, token and
				// private key, joined in that order. The first four are also sent as parameters,
				// but the token and private key travel only inside the signature.
				String pkey = SignUtils.sign(userID + time + "1" + version
						+ MedfyPreferences.getInstance().getToken()
						+ MedfyPreferences.getInstance().getPrivateKey());
				Map<String, String> paramsDown = new HashMap<String, String>();
				paramsDown.put("pkey", pkey);
				paramsDown.put("time", time);
				paramsDown.put("platformSource", "1");
				paramsDown.put("version", version);
				paramsDown.put("userID", userID);
				paramsDown.put("ltime", MedfyPreferences.getInstance().getLongTime());
				// ltime and a new random long are sent with each request but are not part of the
				// signature.
				paramsDown.put("random", String.valueOf(new Random().nextLong()));
				String downloadUrl = StringUtils
						.appendParams(
								properties.getProperty("courseapi")
										+ properties
												.getProperty("OPEN_COURSE_DOWNLOAD_URL"),
								paramsDown);

				StringRequest request = new StringRequest(
						Request.Method.GET, downloadUrl,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								handleResponse(response);
							}

							// 处理返回结果
							public void handleResponse(String response) {
								JSONObject json;
								try {
									json = new JSONObject(response);
									// optInt gives 0 when code is missing, so such a response
									// counts as a failure. Unparsable JSON is only printed, with
									// no toast.
									int code = json.optInt("code");
									String msg = json.optString("msg");
									if (code == 1) {
										CourseDataManager.setDownloadSwitch(
												PageExtra.getSubjectId(),
												PageExtra.getUid(), 1);
										ToastUtils.showCenteredShort(activity,
												msg);
										finish();
									} else {
										ToastUtils.showCenteredShort(activity,
												msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								ToastUtils.showCenteredShort(activity,
										"请求失败请稍后重试");
							}

						});
				Logger2.debug(tag, "downloaded_url = " + downloadUrl);
				// The request is queued under the activity's tag, the same tag used in the debug
				// log line above.
				BaseApplication.getInstance().addToRequestQueue(request, tag);
			}
			break;
		default:
			break;
		}
	}

	private void updateOkButton() {
		// Only the look changes here; the OK click case checks the flag itself.
		if (checked) {
			okButton.setBackgroundResource(R.drawable.registe_btn_blue);
		} else {
			okButton.setBackgroundResource(R.drawable.login_btn_test_normal_gray);
		}
	}

	@Override
	protected void releaseResources() {

	}
}
