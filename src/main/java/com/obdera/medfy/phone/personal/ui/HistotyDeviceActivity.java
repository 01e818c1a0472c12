/*
 * Shows the devices recorded for the current uid. initData sends a signed request to the course
 * API. The response callback fills deviceList and sends message 10 to the handler made in
 * initOthers, which builds a DeviceAdapter on the list. That handler must exist before a response
 * arrives, and the progress bar is hidden on every outcome.
 */
package com.obdera.medfy.phone.personal.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseFragmentActivity;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.AccountInfo;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.personal.adapter.DeviceAdapter;
import com.obdera.medfy.phone.shopping.util.ShoppingToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistotyDeviceActivity extends BaseFragmentActivity {
	LinearLayout deviceLayout;
	TextView titleText;
	TextView leftButton;
	ProgressBar progressBar;
	ArrayList tempList;
	Handler handler;
	private DeviceAdapter adapter;
	private ListView listView;
	private List<AccountInfo> deviceList = new ArrayList<AccountInfo>();

	@Override
	protected void initWindow() {
		setContentView(R.layout.activity_history_device);
	}

	@Override
	protected void initData() {
		tempList = new ArrayList();
		loadDeviceHistory();
	}

	/**
	 * The parameters come from device info, stored preferences and PageExtra.getUid(). pkey signs
	 * userID, "1", version, time, the stored token and PERSONAL_KEY3 joined in that exact order. A
	 * change to the order or values changes the signature.
	 */
	private void loadDeviceHistory() {
		Map<String, String> hashmap = new HashMap<String, String>();
		String appkey = DeviceUtils2.getAppKey(this);
		String ltime = MedfyPreferences.getInstance().getLongTime();
		String signsalt = MedfyPreferences.getInstance().getToken();
		String appname = BaseApplication.defaultKey;
		String time = DateUtils.format(new Date());
		String userID = PageExtra.getUid();
		String version = DeviceUtils2.getVersionName(context);
		String mid = DeviceUtils2.getDeviceId(context);
		String pkey = SignUtils.encode("" + userID + "1" + version + time
				+ signsalt + ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3"));
		hashmap.put("appkey", appkey);
		hashmap.put("appname", appname);
		hashmap.put("ltime", ltime);
		hashmap.put("time", time);
		hashmap.put("memberlevel", "android");
		hashmap.put("memberkey", "YOUR_MEMBER_KEY");
		hashmap.put("mid", mid);
		hashmap.put("platformSource", "1");
		hashmap.put("userID", userID);
		hashmap.put("version", version);
		hashmap.put("pkey", pkey);
		// The URL joins the courseapi base and the GET_HIS_EQUIPMENT path from config, and adds
		// the map as query parameters.
		String url = StringUtils.buildUrl(
				ConfigManager.getInstance().getProperties().getProperty("courseapi")
						+ ConfigManager.getInstance().getProperties().getProperty("GET_HIS_EQUIPMENT"),
				hashmap);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleResponse(response);
			}

			public void handleResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					if ("1".equals(code)) {
						// optJSONArray returns null for a missing "mlist". The list is only
						// cleared when the array is non-empty, so an empty reply keeps earlier
						// rows, and message 10 is still sent.
						JSONArray jsonArray = jsonObject.optJSONArray("mlist");
						if (jsonArray != null && jsonArray.length() > 0) {
							deviceList.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each device's fields go into AccountInfo's generic slots, id to
								// key and mid to detail. DeviceAdapter reads them from these
								// slots.
								AccountInfo deviceInfo = new AccountInfo();
								JSONObject obj = jsonArray.getJSONObject(i);
								deviceInfo.setKey(obj.optString("id"));
								deviceInfo.setCode(obj.optString("appname"));
								deviceInfo.setValue(obj.optString("mname"));
								deviceInfo.setDetail(obj.optString("mid"));
								deviceInfo.setUnit(obj.optString("beself"));
								deviceInfo.setRemark(obj.optString("delflag"));
								deviceList.add(deviceInfo);
							}
						}
						// The adapter is built in the handler callback instead of inside this
						// response method.
						handler.sendEmptyMessage(10);
					} else {
						String msg = jsonObject.optString("msg");
						// A failure reply with an empty or missing "msg" shows nothing to the
						// user.
						if (msg != null && !"".equals(msg)) {
							ShoppingToast.showMessage(context, msg);
						}
					}
				} catch (JSONException e) {
					System.out.print("e--->" + e.toString());
					e.printStackTrace();
				}
				// Reached after success, a server-side failure or a JSON error, so the spinner
				// always stops once a reply arrives.
				progressBar.setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				progressBar.setVisibility(View.GONE);
				Logger2.info(tag, "获取失败" + volleyError.toString());
				Toast.makeText(HistotyDeviceActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
			}
		});
		// Queued with a null tag.
		BaseApplication.getInstance().addRequestWithTag(request, null);
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.bar_title);
		titleText.setText("账号安全");
		leftButton = (TextView) findViewById(R.id.bar_left);
		deviceLayout = (LinearLayout) findViewById(R.id.ll_history_device);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initOthers() {
		// The callback returns false, so the message is also passed on to the handler's own
		// handleMessage. Each message 10 makes a new adapter over the same deviceList.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 10:
					adapter = new DeviceAdapter(HistotyDeviceActivity.this,
							deviceList);
					listView.setAdapter(adapter);
					break;
				}
				return false;
			}
		});
	}

}
