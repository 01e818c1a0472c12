/*
 * Hosts the registration web page and turns a successful registration into an automatic login.
 * getWebUrl builds a URL signed from device identifiers. When the page reports success through the
 * JavaScriptInterface bridge, the bridge stores the returned user name, password, mobile and
 * ssoUid in fields and switches to the main thread for autoLogin. autoLogin runs loginController,
 * whose result reaches loginCallback and then onLoginResult; on success that saves the session and
 * starts push, exam loading and analysis. Every outcome of that login, success or failure, ends by
 * posting message 0, so goToMain opens the main tabs and closes this screen.
 */
package com.obdera.medfy.phone.login;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obdera.analysis.AnalysisAgent;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.analysis.AUserRegister;
import com.obdera.frame.analysis.WatchDogThread;
import com.obdera.frame.crypto.PasswordUtils;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.LoginTimesApi;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.service.JpushService;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.app.ui.widget.ResultCallback;
import com.obdera.medfy.phone.app.util.ExamLoader;
import com.obdera.medfy.phone.login.extra.LoginDataController;
import com.obdera.medfy.phone.login.widget.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWebActivity extends BaseWebActivity {
	
	String registerUrl="";
	private LoginDataController loginController;
	/**
	 * Written on the bridge thread in registerFinished and read later on the main thread by
	 * autoLogin and onLoginResult; password and mobile are held after PasswordUtils.decrypt.
	 */
	private String ssoUid, password, mobile, userName, responseTime;
	private CustomDialog loadingDialog;
	/**
	 * Message 0 runs goToMain through the message queue, so the callback that posts it returns
	 * before the screen changes.
	 */
	private Handler goToMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				goToMain();
				break;
			}
		}
	};

	@SuppressLint("JavascriptInterface")
	@Override
	public void prepareWebView() {
		setTitle("注册");
		JavaScriptInterface JSI = new JavaScriptInterface();
		webView.addJavascriptInterface(JSI, "JavaScriptInterface");
		// The controller is created here, so autoLogin depends on prepareWebView having run first.
		loginController = new LoginDataController(activity);
	}
	@Override
	public String getWebUrl() {
		// The URL and its signature are rebuilt on every call.
		buildRegisterUrl();
		return registerUrl;
	}
	@Override
	public void onUrlLoading(WebView view, String url) {
		// Only http or https links on the courseapi host stay in the page; others go to an
		// external app, and when no app can handle them the link is only logged.
		if (isCourseApiHost(url)) {
			view.loadUrl(url);
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (android.content.ActivityNotFoundException e) {
				Logger2.error("request", "无法打开链接" + url);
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
	
	/** 注册接口参数 */
	private void buildRegisterUrl() {
		String level = DeviceUtils2.getLevel(activity);
		String appkey = DeviceUtils2.getAppKey(activity);
		String mid = DeviceUtils2.getDeviceId(activity);
		// The signed text joins a fixed prefix, mid, the member key, level, app key and the
		// configured PERSONAL_KEY3 with no separator. mid, member key, level and app key are also
		// sent as separate parameters, so those must carry the same values.
		String key = "11android"
				+ mid + "YOUR_MEMBER_KEY" + level + appkey+ properties.getProperty("PERSONAL_KEY3");
		String pkey = SignUtils.sign(key);
		Map<String, String> params = new HashMap<String, String>();
		String mobileFlag = "7";
		params.put("pkey", pkey);
		params.put("memberlevel", "android");
		params.put("memberkey", "YOUR_MEMBER_KEY");
		params.put("level", level);
		params.put("appKey", appkey);
		params.put("platformSource", "1");
		params.put("flag", "1");
		params.put("mid", mid);
		params.put("mobileFlag", mobileFlag);
		registerUrl = properties.getProperty("courseapi");
		registerUrl = registerUrl + properties.getProperty("USER_REGISTER");
		registerUrl = StringUtils.appendParams(registerUrl, params);
	}

	public class JavaScriptInterface {
		@JavascriptInterface
		public void registerFinished(String res) {
			Logger2.info("request", "registerFinished");
			PasswordUtils.decrypt(res);
			// A null or empty res reaches the else branch and only shows a toast. A JSON reply
			// whose code is not "0" is dropped silently, and malformed JSON is only printed.
			if (!"".equals(res) && res != null) {
				JSONObject registerObj;
				try {
					registerObj = new JSONObject(res);
					if (registerObj.optString("code").equals("0")) {
						// optString yields an empty string for a missing key; pwd and mobile go
						// through PasswordUtils.decrypt before storage, while userName and ssouid
						// are kept as sent.
						userName = registerObj.optString("userName");
						// 密码解密
						password = registerObj.optString("pwd");
						password = PasswordUtils.decrypt(password);
						mobile = registerObj.optString("mobile");
						mobile = PasswordUtils.decrypt(mobile);
						ssoUid = registerObj.optString("ssouid");
						// 桥接方法在后台线程中运行，对话框和登录须回到主线程
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								autoLogin();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showCenteredShort(activity, "自动登录失败，没有返回值类型！");
					}
				});
			}
		}
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		showLoading("正在登录...");
		try {
			// Analytics errors are swallowed so that a failure there never stops the login below.
			AnalysisAgent.recordRegister(ssoUid, mobile, userName); // 注册分析
			new AUserRegister(this).register(ssoUid, userName);
		} catch (Exception e) {
		}
		// The listener is set before login so that the result is delivered to loginCallback.
		loginController.setListener(loginCallback);
		loginController.login(activity, userName, password, null);
	}

	/**
	 * 登录回调
	 */
	private ResultCallback<ContentValues> loginCallback = new ResultCallback<ContentValues>() {
		@Override
		public void onSuccess(ContentValues data) {
			// Both callbacks close the dialog opened by autoLogin before doing anything else.
			dismissLoading();
			onLoginResult(data);
		}

		@Override
		public void onFailure() {
			dismissLoading();
			ToastUtils.showCenteredShort(activity, "自动登录失败");
			// A failed login still leads to the main screen, without saving a session.
			goToMainHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * 校验登录结果
	 */
	private void onLoginResult(ContentValues values) {
		// Each known error code picks a string resource for the toast; for example, "-4" shows
		// login_error_pass and "-12" shows login_more_device. A null values or an unknown code
		// shows a generic failure, and every branch then posts message 0.
		if (values != null) {
			String result = (String) values.get("code");
			if ("0".equals(result)) {
				// On code "0" the session is saved under userName and timeCallback is registered.
				// The uid from the reply is then stored with the decrypted password.
				loginController.saveLoginInfo(values, userName);
				loginController.requestServerUrl(activity);
				loginController.setSendCodeCallback(timeCallback);
				String uid = (String) values.get("uid");
				loginController.saveLocalUser(uid, password, userName);

				// 更新登录次数
				LoginTimesApi.requestLoginTimes(activity);

				// 发送广播事件，交由其他模块处理
				sendBroadcast(new Intent("com.obdera.medfy.phone.Login"));
				// 开启推送服务
				startPushService();
				// 加载考试
				ExamLoader.loadMyExam(activity, null);
				WatchDogThread analysis = ((ModelApplication) getApplication())
						.getAnalysis();
				// The period is 2 * 60 * 1000 = 120000; the private key from preferences is set as
				// the sign seed before start is called.
				analysis.setPeriod(2 * 60 * 1000);
				String extParam = MedfyPreferences.getInstance().getPrivateKey();
				
				analysis.setSignSeed(extParam);
				analysis.start();
				sendBroadcast(new Intent("personalActivity"));
				goToMainHandler.sendEmptyMessage(0);
			} else if ("-4".equals(result)) {
				ToastUtils.showCenteredLong(activity, R.string.login_error_pass);
				goToMainHandler.sendEmptyMessage(0);
			} else if ("-1".equals(result)) {
				ToastUtils.showCenteredLong(activity, R.string.login_error);
				goToMainHandler.sendEmptyMessage(0);
			} else if ("-5".equals(result)) {
				ToastUtils.showCenteredLong(activity,
						R.string.login_error_username);
				goToMainHandler.sendEmptyMessage(0);
			} else if ("-12".equals(result)) {
				ToastUtils.showCenteredLong(activity, R.string.login_more_device);
				goToMainHandler.sendEmptyMessage(0);
			} else if ("-18".equalsIgnoreCase(result)) {
				ToastUtils.showCenteredLong(activity, R.string.login_out_device);
				goToMainHandler.sendEmptyMessage(0);
			} else {
				ToastUtils.showCenteredShort(activity, "登录失败");
				goToMainHandler.sendEmptyMessage(0);
			}
		} else {
			ToastUtils.showCenteredShort(activity, "登录失败");
			goToMainHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 启动推送服务
	 */
	private void startPushService() {
		// The push service starts only when there is a network connection; otherwise this login
		// does not start it.
		if (NetworkUtils.isConnected(getApplicationContext())) {
			Intent pushService = new Intent(getApplicationContext(),
					JpushService.class);
			startService(pushService);
		}
	}

	/**
	 * 登录成功后跳转首页
	 */
	private void goToMain() {
		Intent intent = new Intent();
		// Calling finish after startActivity removes this screen from the back stack; the
		// transition override slides the main screen in from the left and gives this one no exit
		// animation.
		intent.setClass(activity, TabMainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_left_in, 0);
	}

	/**
	 * 服务器时间回调
	 */
	private ResultCallback<String> timeCallback = new ResultCallback<String>() {

		@Override
		public void onSuccess(String time) {
			// A null time is logged as a failure. Otherwise it is stored as the last refresh time
			// for the current uid and read back into the debug log.
			if (time != null) {
				responseTime = time;
				Logger2.debug(tag, "response_time:" + responseTime);
				MedfyPreferences.getInstance().setLastFreshTime(
						PageExtra.getUid(), responseTime);
				Logger2.debug(
						tag,
						"response_time sp:"
								+ MedfyPreferences.getInstance()
										.getLastFreshTime(PageExtra.getUid()));
			} else {
				Logger2.error(tag, "获取服务器时间失败");
			}
		}

		@Override
		public void onFailure() {
			Logger2.error(tag, "获取服务器时间失败");
		}

	};

	/**
	 * 显示加载对话框
	 */
	public void showLoading(String msg) {
		// Skips showing while the activity is finishing. Each call creates a new dialog and
		// replaces the stored reference.
		if (activity != null && !activity.isFinishing()) {
			loadingDialog = CustomDialog.createInstance(activity);
			loadingDialog.setMessage(msg);
			loadingDialog.show();
		}
	}

	/**
	 * 关闭加载对话框
	 */
	public void dismissLoading() {
		// Clearing the reference makes a second call do nothing.
		if (activity != null && loadingDialog != null
				&& !activity.isFinishing()) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}
}
