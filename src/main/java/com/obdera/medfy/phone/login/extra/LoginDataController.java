/*
 * Runs login, registration and local account storage for the login flow. Online calls build Volley
 * requests, queue them on BaseApplication, and report through ResultCallback fields that must be
 * set with the matching setters beforehand. loginOffline instead matches the credentials against
 * rows decrypted through UserDao and reports through LoginListener. saveLoginInfo puts a login
 * response into PageExtra and preferences. saveLocalUser then keys its User row on the uid that
 * PageExtra holds, so saveLoginInfo must run first. A successful login also fetches an offline-use
 * value into AppPreferences under "offline_use_time", and every failure writes 5760 there.
 */
package com.obdera.medfy.phone.login.extra;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.analysis.AnalysisAgent;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.CryptUtils;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.AppPreferenceUtil;
import com.obdera.frame.extra.CheckUserExistRequest;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.extra.LoginRequest;
import com.obdera.frame.extra.OfflineUseTimeRequest;
import com.obdera.frame.extra.RegisterRequest;
import com.obdera.frame.extra.RegisterRequest2;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.service.SyncService;
import com.obdera.medfy.phone.app.ui.widget.ResultCallback;
import com.obdera.medfy.phone.app.util.EmptyTextHelper;
import com.obdera.medfy.phone.app.util.ToastUtil;
import com.obdera.medfy.phone.course.db.CourseDao;
import com.obdera.medfy.phone.course.db.CourseTimeHelper;
import com.obdera.medfy.phone.course.entity.CourseInfo;
import com.obdera.medfy.phone.login.db.UserDao;
import com.obdera.medfy.phone.login.entity.LocalUser;
import com.obdera.medfy.phone.login.util.AlterUtil;
import com.obdera.medfy.phone.login.util.ServerRequest;
import com.obdera.medfy.phone.single.request.MessageRequest;
import com.obdera.medfy.phone.utils.ApiRequests;

import java.util.Date;
import java.util.List;

public class LoginDataController {

	/**
	 * Receives loginOffline results and must be set through setLocalLoginListener before that
	 * call.
	 */
	private LoginListener listener; 

	/**
	 * Used inside the Volley callbacks and for device-id lookups. login and register take a
	 * separate context only for building their requests.
	 */
	private Context context;

	private static String TAG = "LoginDataController";
	/**
	 * Receives requestText results and is called without a null check.
	 */
	private ResultCallback<String> stringCallback;

	/**
	 * Receives requestServerUrl results and is called without a null check.
	 */
	private ResultCallback<String> sendCodeCallback;

	/**
	 * Set through setListener. The login callbacks call it without a null check, so it must be set
	 * before login.
	 */
	private ResultCallback<ContentValues> loginCallback;

	/**
	 * Shared by both registration request types in register.
	 */
	private ResultCallback<ContentValues> registerCallback;

	public void setListener(
			ResultCallback<ContentValues> loginCallback) {
		this.loginCallback = loginCallback;
	}

	public void setRegisterCallback(
			ResultCallback<ContentValues> registerCallback) {
		this.registerCallback = registerCallback;
	}

	public void setSendCodeCallback(
			ResultCallback<String> sendCodeCallback) {
		this.sendCodeCallback = sendCodeCallback;
	}

	public void setStringCallback(
			ResultCallback<String> stringCallback) {
		this.stringCallback = stringCallback;
	}

	public void setLocalLoginListener(LoginListener listener) {
		this.listener = listener;
	}

	public LoginDataController(Context context) {
		this.context = context;
	}

	/**
	 * 获取上次登录的用户,在加载上次保存的用户,
	 */
	public LocalUser getLastLoginUser() {
		// Finds the most recent login's _id and reads that row, with the device id as the fallback
		// decryption key. Returns null when no login has been recorded.
		LocalUser user = null;
		String userName = UserDao.getLastLoginUserId();
		if (StringUtils.isNotEmpty(userName)) {
			user = UserDao.getUser(userName,
					DeviceUtils.getDeviceId(context));
		}
		return user;
	}

	/**
	 * 收集用户登录信息,用于数据分析
	 */
	public static void collectLoginInfo(String uid, String key) {
		// Analytics failures are printed and ignored so the login flow continues.
		try {
			Log.d("test", "collectLoginInfo=" + uid);
			AnalysisAgent.recordLogin(uid, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户注册，报验证码信息
	 */
	public static void collectRegisterInfo(String confirmType,
			String verificationCode, String account) {
		try {
			Log.d("test", "collectRegisterInfo=" + confirmType);
			AnalysisAgent.recordRegister(confirmType, verificationCode, account);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录用户
	 *
	 * @param account
	 *            用户帐号
	 * @param key
	 *            登录密码
	 */
	public void login(Context context, final String account, final String key,
			final AlterUtil listener) { 
		// Both the network error and a null response end in onFailure.
		LoginRequest loginRequest = new LoginRequest(context, account, key,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loginCallback.onFailure();

					}
				}, new Response.Listener<ContentValues>() {

					@Override
					public void onResponse(ContentValues response) {

						if (response != null) {
							String code = (String) response.get("code");
							Logger2.info(TAG, "code is :" + code);
							try {
								// Code "0" is success. The account is activated and the notify
								// text and school id are saved before onSuccess, so the caller
								// already sees them.
								if ("0".equals(code)) {
									ApiRequests.activateSecretUser(account,
											response, LoginDataController.this.context);
									EmptyTextHelper.saveEmptyText(response
											.getAsString("notify"));
									PageExtra.setSchoolId(response
											.getAsString("schoolID"));
									loginCallback.onSuccess(response);


									// The offline-use request is queued only after a successful
									// login. Its two listeners below always leave a value in
									// AppPreferences.
									OfflineUseTimeRequest request = new OfflineUseTimeRequest(
											LoginDataController.this.context, PageExtra.getUid(),
											offlineTimeErrorListener,
											offlineTimeListener);
									BaseApplication.getInstance().addToRequestQueue(
											request);
								
									// Course data sync starts through SyncService with cmd
									// "COURSE".
									Intent intent = new Intent(LoginDataController.this.context,
											SyncService.class);
									intent.putExtra("cmd", "COURSE");
									LoginDataController.this.context.startService(intent);

								} else {
									// Any other code still reaches onSuccess with the raw
									// response, so the caller must read "code" itself to tell a
									// refusal from a success.
									loginCallback.onSuccess(response);
								}

							} catch (Exception ee) {
								ee.printStackTrace();
							}
						} else {
							Logger2.error(TAG,  "获取登录信息失败");
							loginCallback.onFailure();
						}
					}
				});
		BaseApplication.getInstance().addToRequestQueue(loginRequest);

	}
	
	public void register(Context context, final String account, final String key,
			String regcode, final String code) {
		// The request type depends on the configured email domain. "@school.example" uses
		// RegisterRequest with fixed "1" arguments, and any other domain uses RegisterRequest2.
		// Both branches handle the response identically.
		if (BaseApplication.emailDomain.equals("@school.example")) {
			RegisterRequest registerRequest = new RegisterRequest(context, "1",
					account, key, regcode, code, "1", new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							registerCallback.onFailure();

						}

					}, new Response.Listener<ContentValues>() {

						@Override
						public void onResponse(ContentValues response) {
							if (response != null) {
								String returnCode = (String) response.get("code");
								// Only code "0" is recorded for analytics, with the response uid,
								// the verification code and the account. Any non-null response
								// then reaches onSuccess whatever its code.
								if ("0".equals(returnCode)) {
									collectRegisterInfo(
											(String) response.get("uid"), code,
											account);
								}
								registerCallback.onSuccess(response);
							} else {
								registerCallback.onFailure();
							}

						}
					});
			BaseApplication.getInstance().addToRequestQueue(registerRequest);
		} else {

			RegisterRequest2 registerRequest = new RegisterRequest2(context,
					account, key, regcode, code, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							registerCallback.onFailure();

						}

					}, new Response.Listener<ContentValues>() {

						@Override
						public void onResponse(ContentValues response) {
							if (response != null) {
								String codeStr = (String) response.get("code");
								if ("0".equals(codeStr)) {
									collectRegisterInfo(
											(String) response.get("uid"), code,
											account);
								}
								registerCallback.onSuccess(response);
							} else {
								registerCallback.onFailure();
							}

						}
					});
			BaseApplication.getInstance().addToRequestQueue(registerRequest);
		}

	}

	/**
	 * 在网络不可用
	 *
	 * @param uid
	 * @param password
	 */
	public void loginOffline(String uid, String userName, String password) {
		// The uid is passed as the name for both the encryption-changed flag and the decryption
		// key, matching how saveLocalUser encrypts. The device id is the fallback key.
		List<LocalUser> users = UserDao.getAllUsers(uid,
				DeviceUtils.getDeviceId(context));
		if (users != null) {
			boolean flag = false;
			LocalUser offlineUser = null;
			// The first row whose UserName and decrypted password both equal the inputs is taken.
			for (LocalUser user :users ) {
				if (user.getUserName().equals(userName) && user.getPassword().equals(password)) {
					flag = true;
					offlineUser = user;
					break;
				}
			}
			// A match is recorded for analytics before the listener hears of it. A null list or no
			// match both go to onFailure.
			if (flag) {

				/* 收集登录信息 */
				collectLoginInfo(uid, userName);
				listener.onSuccess(offlineUser);
			} else {
				listener.onFailure();
			}
		} else {
			listener.onFailure();
		}
	}

	public void requestText(Context context, final String number) {
		// Without a connection a warning toast is shown and stringCallback is never called.
		if (isNetworkAvailable(context)) {
			CheckUserExistRequest userExistRequest = new CheckUserExistRequest(
					number, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							stringCallback.onFailure();

						}
					}, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							stringCallback.onSuccess(response);

						}
					});
			BaseApplication.getInstance().addToRequestQueue(userExistRequest);
		} else {
			ToastUtil.showToast(context, ToastUtil.ToastType.WARNING,
					R.string.global_no_internet);
		}
	}

	public void requestServerUrl(Context context) {
		if (isNetworkAvailable(context)) {
			ServerRequest serverRequest = new ServerRequest();
			// The name is the current uid followed by the "domain" property, so uid "123" with
			// domain "@x" gives "123@x".
			String userName = PageExtra.getUid()
					+ ConfigManager.getInstance().getProperties().getProperty("domain");
			String url = serverRequest.buildChatTimeUrl(userName);

			MessageRequest request = new MessageRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							sendCodeCallback.onSuccess(response);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							sendCodeCallback.onFailure();
						}
					});
			BaseApplication.getInstance().addToRequestQueue(request);
		} else {
			ToastUtil.showToast(context, ToastUtil.ToastType.WARNING,
					R.string.global_no_internet);
		}
	}

	public interface LoginListener {
		public void onSuccess(LocalUser user);

		public void onFailure();
	}

	/**
	 * 保存登陆信息
	 *
	 * @param response
	 *            登陆后获取的数据
	 */
	public void saveLoginInfo(ContentValues response, String remoteKey) {
		// Every value comes from the response except remoteKey, which goes to setKey. PageExtra's
		// remote key comes from the response's "username" instead.
		String uid = (String) response.get("uid");
		PageExtra.setPhone(uid,
				(String) response.get("mobilePhone"));
		PageExtra.setEmail(uid, (String) response.get("email"));
		PageExtra.setKey(remoteKey);
		// setUid must run before AppPreferenceUtil.setUid reads it back on the next lines, and
		// before saveLocalUser keys its row on it.
		PageExtra.setUid(uid);
		PageExtra.setSid((String) response.get("sid"));
		PageExtra.setLogin(true);
		PageExtra.setRemoteKey(response.getAsString("username"));
		AppPreferenceUtil.setUid(PageExtra.getUid());
		MedfyPreferences.getInstance().setImageUrl(
				uid, (String) response.get("imgurl"));
		MedfyPreferences.getInstance().setFullName(
				uid, (String) response.get("fullName"));
		// Drops the cached entry stored under "login.html" plus this uid, so later reads fetch it
		// again.
		ApiCache.remove("login.html" + uid);
	}

	public void saveLocalUser(String uid, String plainPassword,
			String userName) {
		// Row lookup and writes use PageExtra's uid. The uid argument serves only as the
		// encryption key and the flag name.
		boolean flag = UserDao.userExists(PageExtra
				.getUid());
		String password = "";
		// The flag is set only when encryption succeeds, which lets the UserDao readers decrypt
		// with uid. An empty password or a failed encryption is stored as "".
		if (StringUtils.isNotEmpty(plainPassword)) {
			try {
				password = CryptUtils.encrypt(uid, plainPassword);
				MedfyPreferences.getInstance().setEncryptPswChanged(uid, true);
			} catch (Exception e) {
				e.printStackTrace();
				password = "";
			}
		}
		// An existing row only has its password replaced, and its UserName stays as first
		// inserted.
		if (flag) {
			UserDao.updatePassword(PageExtra.getUid(), password);
		} else {
			UserDao.insertUser(PageExtra.getUid(), userName, password);
		}
		// This timestamp is what lets getLastLoginUserId pick this row.
		UserDao.updateLastLoginTime(PageExtra.getUid(), DateUtils.format(new Date()));

	}

	/**
	 * 获取课程信息
	 *
	 */
	public ContentValues getCourseValues() {
		// Returns null when no course is stored for the current uid.
		CourseInfo course = CourseDao.findCourse(PageExtra.getUid());
		ContentValues values = null;
		if (course != null) {
			values = new ContentValues();
			values.put("subjectid", course.getSubjectId());
			values.put("courseid", course.getCourseId());
			values.put("boardid", course.getBoardId());
			values.put("subjectname", course.getSubjectName());
		}
		return values;
	}

	/**
	 * 判断课程是否有效
	 */
	public boolean isTimeValid(String courseId, String boardId) {
		// Checks the stored expiry time for this course and board against DateUtils.isNotExpired.
		return DateUtils
				.isNotExpired(CourseTimeHelper.getExpireTime(courseId, boardId));
	}

	/**
	 * 离线使用天数监听器
	 */
	private Response.ErrorListener offlineTimeErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Any network error stores the default 5760.
			AppPreferences.getInstance().setLong("offline_use_time",
					5760L);
			Logger2.error(TAG,  "get offlineTime fail,write default value:5760");
		}
	};

	/**
	 * 离线时间监听器
	 */
	private Response.Listener<ContentValues> offlineTimeListener = new Response.Listener<ContentValues>() {
		@Override
		public void onResponse(ContentValues response) {
			try {
				if (response != null) {
					String codeStr =(String) response.get("code");
					// Only code "1" with a non-empty result stores a server value. For example,
					// "120" stores 120L, while "abc" makes Long.valueOf throw and the catch writes
					// 5760.
					if ("1".equals(codeStr)) {// 有数据的时候
						String result = (String) response.get("result");
						if (StringUtils.isNotEmpty(result)) {
							long offlineTime = Long.valueOf(result);
							Logger2.info(TAG, "get offlineTime success,write value:" + offlineTime);
							AppPreferences.getInstance().setLong("offline_use_time",
									offlineTime); 
						} else {
							Logger2.error(TAG, "get offlineTime fail,write default value:5760");
							AppPreferences.getInstance().setLong("offline_use_time",
									5760L);
						}


					} else {
						// code不等于1时保存一个默认值
						Logger2.error(TAG, "get offlineTime fail,write default value:5760");
						AppPreferences.getInstance().setLong("offline_use_time",
								5760L);
					}
				} else {
					// 保存一个默认值
					Logger2.error(TAG,"get offlineTime fail,write default value:5760");
					AppPreferences.getInstance().setLong("offline_use_time",
							5760L);
				}
			} catch (Exception e) {
				AppPreferences.getInstance().setLong("offline_use_time",
						5760L);
				Logger2.error(TAG, "get offlineTime fail,write default value:5760");
			}
		}
	};

	/**
	 * 判断是否有网络
	 */
	public boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isConnected(context);
	}

}
