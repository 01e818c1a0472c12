/*
 * Account-security screen with an entry for changing the password, a link to the history-device
 * list, and a list of authorized devices fetched from the server. initOthers starts loadDevices,
 * which builds a signed query and sends it through the app's Volley queue. The response is parsed
 * into deviceList, then message 0 or 1 is posted to DeviceListHandler, which clears
 * deviceListLayout and rebuilds its rows with showDevices. deviceList is the state shared between
 * the network callback and the UI. onDestroy nulls the handler, after which responses post
 * nothing.
 */
package com.obdera.medfy.phone.personal.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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
import com.obdera.frame.utils.DeviceUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.AccountInfo;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.personal.mine.ProfileFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSafeActivity extends BaseFragmentActivity implements View.OnClickListener {
    TextView titleView;
    TextView leftButton;
    TextView deviceButton;
    LinearLayout passwordLayout, fdrLayout;
    ProgressBar progressBar;

    LinearLayout deviceListLayout;

    /**
     * Holds only the most recently built row, because showDevices overwrites it for each device.
     */
    AccountSafeActivity.DeviceItemHolder deviceItem;
    private List<AccountInfo> deviceList = new ArrayList<>();
    /**
     * The handler keeps only a weak reference to this activity, so a queued message does not keep
     * a finished screen alive.
     */
    private DeviceListHandler handler = new DeviceListHandler(this);

    @Override
    protected void initWindow() {
        setContentView(R.layout.activity_account_safe);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setText("账号安全");
        leftButton = (TextView) findViewById(R.id.bar_left);
        ViewUtils.expandClickArea(leftButton, 100, 100, 100, 100);
        deviceButton = (TextView) findViewById(R.id.tv_btn_lsdlsb);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_xgmm);
        fdrLayout = (LinearLayout) findViewById(R.id.ll_fdr);
        deviceListLayout = (LinearLayout) findViewById(R.id.ll_shouquan_shebei);
    }

    @Override
    protected void initListeners() {
        leftButton.setOnClickListener(this);
        deviceButton.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        fdrLayout.setOnClickListener(this);
    }

    @Override
    protected void initOthers() {
        loadDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field is what stops late results: parseDevices checks handler for null
        // before it sends any message.
        if (handler != null) {
            handler.removeCallbacks(null);
            handler = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_lsdlsb:
                // The history screen opens only when a network is available; otherwise a toast is
                // shown and nothing starts.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(this, HistotyDeviceActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "网络不给力哦...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_xgmm:// 修改密码
                // Passes type 17, position 3 and the page title to PersonalModifyActivity inside
                // an EditInfo under the key "modify_info".
                openModifyPage(17, 3, "修改密码");
                break;
            case R.id.bar_left:// 返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 打开修改信息页
     *
     * @param type 修改资料的类型
     */
    private void openModifyPage(int type, int position, String value) {
        Intent intent = new Intent(this, PersonalModifyActivity.class);
        ProfileFragment.EditInfo editInfo = new ProfileFragment.EditInfo();
        editInfo.value = value;
        editInfo.type = type;
        editInfo.position = position;
        intent.putExtra("modify_info", editInfo);
        this.startActivity(intent);
    }

    /**
     * Message 0 means deviceList holds the server result to display. Message 1 means the server
     * reported failure, so the list is replaced by a single entry for this phone's model.
     */
    static class DeviceListHandler extends Handler {
        WeakReference<AccountSafeActivity> activityRef;

        public DeviceListHandler(AccountSafeActivity accountSafeActivity) {
            activityRef = new WeakReference<AccountSafeActivity>(accountSafeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AccountSafeActivity accountSafeActivity = activityRef.get();
            // If the activity has already been collected, the message is dropped.
            if (accountSafeActivity != null) {
                switch (msg.what) {
                    case 0:
                        accountSafeActivity.deviceListLayout.removeAllViews();// 清除原有的设备，然后显示新获取到的列表
                        accountSafeActivity.showDevices(accountSafeActivity.deviceList);
                        break;
                    case 1:
                        accountSafeActivity.deviceList.clear();
                        accountSafeActivity.deviceListLayout.removeAllViews();
                        AccountInfo acc = new AccountInfo();
                        // The fallback entry has only a name, the trimmed device model, so its row
                        // shows no self marker.
                        acc.setValue(DeviceUtils.getModel().trim());
                        accountSafeActivity.deviceList.add(acc);
                        accountSafeActivity.showDevices(accountSafeActivity.deviceList);
                        break;
                }

            }
        }
    }

    /**
     * Builds a GET URL from the configured courseapi and GET_EQUIPMENT values plus the query
     * parameters, signs it and queues it. Results come back through parseDevices or the error
     * listener, and both hide progressBar.
     */
    private void loadDevices() {
        Map<String, String> params = new HashMap<String, String>();
        String appKey = DeviceUtils2.getAppKey(this);
        String ltime = MedfyPreferences.getInstance().getLongTime();
        String memberkey = MedfyPreferences.getInstance().getToken();
        String appName = BaseApplication.defaultKey;
        String time = DateUtils.formatDate(new Date());
        String userId = PageExtra.getUid();
        String version = DeviceUtils2.getVersionName(context);
        String memberLevel = DeviceUtils2.getDeviceId(context);
        String memberKey = memberkey;
        // The signature input is plain string concatenation in a fixed order. Because userId is a
        // String, "+ 1" appends the character 1; for example, uid "42" gives an input starting
        // "421", followed by version, time, token and the configured PERSONAL_KEY3.
        String pkey = SignUtils.sign(userId + 1 + version + time + memberKey
                + ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3"));
        // 加入参数
        params.put("appkey", appKey);
        params.put("appname", appName);
        params.put("ltime", ltime);
        params.put("time", time);
        params.put("memberlevel", "android");
        params.put("memberkey", "YOUR_MEMBER_KEY");
        // The value from DeviceUtils2.getDeviceId is sent under "mid", the same key that each
        // device entry in mlist carries.
        params.put("mid", memberLevel);
        params.put("platformSource", "1");
        params.put("userID", userId);
        params.put("version", version);
        params.put("pkey", pkey);

        String encodeUrl = ConfigManager.getInstance().getProperties().getProperty("courseapi")
                + ConfigManager.getInstance().getProperties().getProperty("GET_EQUIPMENT");
        String url = StringUtils.buildUrl(encodeUrl, params);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseDevices(s);
            }

            public void parseDevices(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code "1" counts as success. A missing code makes getString throw a
                    // JSONException, which is caught below; then no message is sent and the list
                    // stays as it was.
                    if ("1".equals(jsonObject.getString("code"))) {
                        JSONArray deviceArray = jsonObject.optJSONArray("mlist");
                        JSONObject phoneObject;
                        AccountInfo phone;
                        // A missing or empty mlist leaves deviceList untouched, so message 0
                        // redraws its previous contents, which are empty on a first load.
                        if (deviceArray != null && deviceArray.length() > 0) {
                            deviceList.clear();
                            for (int i = 0; i < deviceArray.length(); i++) {
                                phone = new AccountInfo();
                                phoneObject = deviceArray.getJSONObject(i);
                                phone.setKey(phoneObject.optString("id"));
                                String appname = phoneObject.optString("appname");
                                phone.setCode(appname);
                                phone.setValue(phoneObject.optString("mname"));
                                phone.setDetail(phoneObject.optString("mid"));
                                // beself is stored as unit and later decides whether the row shows
                                // the self marker; delflag is stored as remark and is not
                                // displayed here.
                                phone.setUnit(phoneObject.optString("beself"));
                                phone.setRemark(phoneObject.optString("delflag"));
                                deviceList.add(phone);

                            }
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    } else if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }

                } catch (JSONException e) {
                    System.out.print("e--->" + e.toString());
                    e.printStackTrace();
                }
                // Runs after both successful and failed parsing, so the spinner is hidden whether
                // or not the JSON was valid.
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Logger2.error(tag, "获取失败" + error.toString());
                Toast.makeText(AccountSafeActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }
        });
        BaseApplication.getInstance().addToRequestQueue(request, null);
    }


    /**
     * Appends one row per entry without clearing the layout, so callers clear deviceListLayout
     * first. The last row's divider is hidden: with three devices, rows 0 and 1 keep their line
     * and row 2 loses it.
     */
    private void showDevices(List<AccountInfo> deviceList) {
        for (int i=0; i<deviceList.size();i++){
            deviceItem = new DeviceItemHolder(this, deviceList.get(i));
            deviceListLayout.addView(deviceItem.getView());
            if (i==deviceList.size()-1){
                deviceItem.lineView.setVisibility(View.GONE);
            }
        }
    }

    private class DeviceItemHolder {
        View itemView;
        TextView nameText;
        TextView infoText;
        TextView selfText;
        View lineView;

        public DeviceItemHolder(Context context, AccountInfo accountInfo) {
            // Inflated with a null parent, so the row appears only once showDevices adds it to the
            // layout.
            itemView = LayoutInflater.from(context).inflate(R.layout.his_device_list_item, null);
            nameText = (TextView) itemView.findViewById(R.id.tv_first_sb_name);
            infoText = (TextView) itemView.findViewById(R.id.tv_first_sb_info);
            selfText = (TextView) itemView.findViewById(R.id.tv_self);
            lineView = itemView.findViewById(R.id.line);
            String device = accountInfo.getValue();
            nameText.setText(device);
            // The self marker shows only when unit equals "1", ignoring case; a null unit, as in
            // the fallback entry, hides it.
            if ("1".equalsIgnoreCase(accountInfo.getUnit())) {
                selfText.setVisibility(View.VISIBLE);
            } else {
                selfText.setVisibility(View.GONE);
            }

        }

        public View getView() {
            return itemView;
        }


    }
}
