/*
 * Shows a web page that unbinds a device from the account named by the userName extra. buildUrl
 * signs the user name, platform, app version and current time, and adds the device id and model as
 * parameters. Links stay in the page only for the courseapi host. When the page calls
 * clearDeviceSucess on the bridge, a toast asks the user to log in again and the screen closes.
 */
package com.obdera.medfy.phone.login;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 解除绑定已注册账号
 */
public class ResetDeviceActivity extends BaseWebActivity {
	private String userName;
	@Override
	public void prepareWebView() {
		// The starting intent must carry extras with a userName string; buildUrl reads this field,
		// so it has to be set before the URL is built.
		userName =  getIntent().getExtras().getString("userName");
		JavaScriptInterface JSI = new JavaScriptInterface();
		webView.addJavascriptInterface(JSI, "JavaScriptInterface");
	}
	@Override
	public String getWebUrl() {
		return buildUrl();
	}
	@Override
	public void onUrlLoading(WebView view, String url) {
		// Only http or https links whose host matches the courseapi host, ignoring case, load
		// here; others open in an external app, and a missing handler is only printed.
		if (isCourseApiHost(url)) {
			view.loadUrl(url);
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isCourseApiHost(String target) {
		String base = properties.getProperty("courseapi");
		if (base == null || target == null) {
			return false;
		}
		Uri targetUri = Uri.parse(target);
		String scheme = targetUri.getScheme();
		String host = Uri.parse(base).getHost();
		return host != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& host.equalsIgnoreCase(targetUri.getHost());
	}
	private String buildUrl(){
		 Map<String, String> params = new HashMap<String, String>();
		 String version = DeviceUtils2.getVersion(this);
		 String date = DateUtils.format(new Date());
		 String platformSource="1";
	     // The signed text joins userName, platformSource, version, date and the configured
	     // PERSONAL_KEY3 with no separators; the same date is also sent as time.
	     String keystr =userName+platformSource+version+date+properties.getProperty("PERSONAL_KEY3");
	        String pkey = SignUtils.sign(keystr);
		 
		 params.put("appname", BaseApplication.defaultKey);
		 params.put("memberkey", "YOUR_MEMBER_KEY");
		 params.put("memberlevel", "android");
		 params.put("mid", DeviceUtils2.getDeviceId(this));
		 params.put("mname", DeviceUtils2.getDeviceModel(activity));//设备型号
		 params.put("pkey", pkey);
		 params.put("platformSource", "1");
		 params.put("time", date);
		 params.put("username", userName);
		 params.put("version", version);
		 return StringUtils.appendParams(properties.getProperty("courseapi") + properties.getProperty("USER_RESET_DEVICE"),
													params);
	}
	
	 public class JavaScriptInterface {
		   @JavascriptInterface
	       public void clearDeviceSucess() {
			   ToastUtils.showCenteredShort(ResetDeviceActivity.this, "解除设备成功，请重新登录");
			   finish();
	    }
	}
}
