/*
 * Lets the user remove a device bound to the account from a web page. getWebUrl builds a signed
 * URL from the "user" and "select" extras, and the page reports removal through
 * JavaScriptInterface.removeSuccess. Because JavaScript bridge calls arrive off the UI thread,
 * that method only posts message 1001 to logoutHandler, which calls logoutDevice on the main
 * thread. logoutDevice sends a ChangeMidRequest for the uid and selected device id, and every
 * outcome ends in logoutCallback.
 */
package com.obdera.medfy.phone.login;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.encode.UrlEncoder;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.data.DeviceRecord;
import com.obdera.frame.extra.ChangeMidRequest;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.ResultCallback;
import com.obdera.medfy.phone.login.entity.LocalUser;
import com.obdera.medfy.phone.login.util.AlterUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 注销登录设备
 */
public class LoginOutDeviceActivity extends BaseWebActivity {

    private LocalUser loginInfo;
    private DeviceRecord selectedDevice;
    private AlterUtil alterUtil;
    /**
     * Created on the main thread at construction, so handleMessage runs there; only what 1001
     * triggers the device request.
     */
    private Handler logoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1001){
                logoutDevice();
            }
        };
    };

    @Override
    public void prepareWebView() {
        rightButton.setVisibility(View.GONE);
        JavaScriptInterface jsi = new JavaScriptInterface();
        // Pages call this object through the name "JavaScriptInterface".
        webView.addJavascriptInterface(jsi, "JavaScriptInterface");
        alterUtil = new AlterUtil(activity);
    }
    public class JavaScriptInterface {
        @JavascriptInterface
        public void removeSuccess(){
            logoutHandler.sendEmptyMessage(1001);
        }
    }

    @Override
    public String getWebUrl() {
        // Both extras are read here, so loginInfo and selectedDevice are set once the URL is built
        // and before logoutDevice can be triggered.
        loginInfo = (LocalUser) getIntent().getSerializableExtra("user");
        selectedDevice = (DeviceRecord) getIntent().getSerializableExtra("select");
        String pkey = "";
        String uid = loginInfo.getUid();
        String userName = loginInfo.getUserName();
        String time = DateUtils.formatDate(new Date());
        String PKey3 = properties.getProperty("PERSONAL_KEY3");
        String version = DeviceUtils2.getVersionName(activity);
        // Joins uid, the literal 1, the app version, the formatted time and PERSONAL_KEY3 as text
        // before signing. For uid "42" and version "3.1", the string starts with "4213.1",
        // followed by the time and key. The time passed as a parameter is the same one used in the
        // signature.
        pkey = uid + 1 + version + time + PKey3;
        pkey = SignUtils.sign(pkey);
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("pkey", pkey);
        urlParams.put("platformSource", "1");
        urlParams.put("source", "3");
        urlParams.put("website", UrlEncoder.encode(BaseApplication.emailDomain));
        urlParams.put("time", time);
        urlParams.put("uid", uid);
        urlParams.put("userName", userName);
        urlParams.put("version", version);
        String courseapi = properties.getProperty("courseapi");
        String urlString = properties.getProperty("USER_DEVICE_CONTROL");
        // The base URL is courseapi followed by the USER_DEVICE_CONTROL path, with the parameter
        // map attached to it.
        return StringUtils.buildUrl(courseapi + urlString, urlParams);
    }

    @Override
    public void onUrlLoading(WebView webView, String url) {
        // Every URL the page navigates to is loaded in this same WebView.
        webView.loadUrl(url);
    }

    private void logoutDevice() {
        alterUtil.showProgress("正在注销...");
        // Network errors go straight to logoutCallback.onFailure, and replies go to
        // handleResponse.
        ChangeMidRequest request = new ChangeMidRequest(activity, loginInfo.getUid(), selectedDevice.getDeviceId(), new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                logoutCallback.onFailure();
            }
        }, new Response.Listener<ContentValues>() {
            @Override public void onResponse(ContentValues response) {
                handleResponse(response);
            }

            public void handleResponse(ContentValues result) {
                // A reply without "code" throws here. Any code other than "0" is reported as a
                // failure through onFailure.
                if (result.getAsString("code").equalsIgnoreCase("0")) {
                    logoutCallback.onSuccess(result);
                } else {
                    logoutCallback.onFailure();
                }
            }
        });
        BaseApplication.getInstance().addToRequestQueue(request);
    }

    private View.OnClickListener registerClickListener=new View.OnClickListener() {
        @Override public void onClick(View v) {
            Intent intent = new Intent(activity, RegisterWebActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Success dismisses the progress, shows a tip and closes the page. Failure reacts only while
     * the activity is still alive and not finishing.
     */
    public ResultCallback<ContentValues> logoutCallback = new ResultCallback<ContentValues>() {
        @Override public void onSuccess(ContentValues result) {
            LoginOutDeviceActivity.this.alterUtil.dismissProgress();
            LoginOutDeviceActivity.this.alterUtil.showTip( R.string.login_out_suss);
            finish();
        }

        @Override public void onFailure() {
            if (activity != null && !isFinishing()) {
                LoginOutDeviceActivity.this.alterUtil.dismissProgress();
                Toast.makeText(activity, "注销设备失败", Toast.LENGTH_LONG).show();
            }
        }
    };

}
