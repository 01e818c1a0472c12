/*
 * Runs the launch screen and decides where the user lands. Setup starts the sync and data services
 * and creates the app's external files directory. Once the splash ends, onSplashFinished fetches
 * notices and a token and refreshes the signing private key when its cache entry has expired. It
 * then clears login state, logs in against the server, or logs in offline from the locally stored
 * user. Login results are written into PageExtra and the preference stores. Each branch then
 * starts TabMainActivity or LoginActivity and finishes this screen, except the token retry, which
 * re-enters autoLogin.
 */
package com.obdera.medfy.phone.app.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.cdel.datamanager.CdelDataService;
import com.obdera.frame.utils.StorageUtils;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseSplashActivity;
import com.obdera.frame.analysis.BaseTokenFetcher;
import com.obdera.frame.analysis.NoticeManager;
import com.obdera.frame.analysis.TokenFetcher;
import com.obdera.frame.analysis.WatchDogThread;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.AppPreferenceUtil;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.extra.LoginRequest;
import com.obdera.frame.extra.OfflineUseTimeRequest;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.GuideUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.LoginTimesApi;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.ItemLoader;
import com.obdera.medfy.phone.app.request.ListLoader;
import com.obdera.medfy.phone.app.request.LoadConfigManager;
import com.obdera.medfy.phone.app.service.JpushService;
import com.obdera.medfy.phone.app.service.SyncService;
import com.obdera.medfy.phone.app.util.EmptyTextHelper;
import com.obdera.medfy.phone.course.db.CourseDao;
import com.obdera.medfy.phone.course.db.CourseTimeHelper;
import com.obdera.medfy.phone.course.entity.CourseInfo;
import com.obdera.medfy.phone.course.fragment.CourseFragment;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.login.db.UserDao;
import com.obdera.medfy.phone.login.entity.LocalUser;
import com.obdera.medfy.phone.login.extra.LoginDataController;
import com.obdera.medfy.phone.utils.ApiRequests;

import java.io.File;

/**
 * 首次启动界面
 */
public class SplashActivity extends BaseSplashActivity {


	/**
	 * Stored user record (username and password) loaded by autoLogin or offlineLogin. The login
	 * response handler reads its username, so it must be set before requestServerLogin sends the
	 * request; releaseResources clears it.
	 */
	private LocalUser loginInfo; // 本地登录信息

	// 同步用户离线使用时长
	private Response.ErrorListener offlineTimeErrorListener = new Response.ErrorListener() {
		// A failed offline-time request stores the default 4320 + 1440 = 5760. offlineLogin then
		// sees a positive allowance instead of the -1 that sends the user straight to the login
		// screen.
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger2.error(tag, "get offlineTime fail,write default value:5760");
			// 设置离线使用时长默认值
			AppPreferences.getInstance().setLong("offline_use_time", 4320 + 1440);
		}
	};

	private Response.Listener<ContentValues> offlineTimeListener = new Response.Listener<ContentValues>() {
		@Override
		public void onResponse(ContentValues response) {
			handleOfflineTimeResponse(response);
		}

		// A response whose code is not "1" leaves any stored value untouched. An empty result or
		// any exception stores the 5760 default; for example, result "7200" stores 7200, while
		// "abc" makes Long.valueOf throw and stores 5760.
		private void handleOfflineTimeResponse(ContentValues response) {
			long offlineTime = -1;
			String message = "";
			try {
				if (response == null || !"1".equals((String) response.get("code"))) {
					return;
				}
				String result = (String) response.get("result");
				message = (String) response.get("message");
				if (!StringUtils.isNotEmpty(result)) {
					// 设置离线使用时长默认值
					Logger2.error(tag, "get offlineTime fail" + message + ",write default value:5760");
					AppPreferences.getInstance().setLong("offline_use_time", 4320 + 1440);
					return;
				}
				offlineTime = Long.valueOf(result);
				Logger2.info(tag, "get offlineTime success,write value:" + offlineTime);
				AppPreferences.getInstance().setLong("offline_use_time", offlineTime);
			} catch (Exception e) {
				// 设置离线使用时长默认值
				AppPreferences.getInstance().setLong("offline_use_time", 4320 + 1440);
				Logger2.info(tag, "get offlineTime fail,write value:5760");
			}
		}
	};

	private Response.Listener<ContentValues> loginListener = new Response.Listener<ContentValues>() {
		@Override
		public void onResponse(ContentValues response) {
			handleLoginResponse(response);
		}

		// Branches on the response code. "0" completes the login, and "-12" and "-18" both clear
		// state and open LoginActivity. "101" fetches a token and retries autoLogin, and any other
		// code or a null response clears state and opens the main screen. saveLaunchRecord runs
		// for every non-null response, before the code is checked.
		private void handleLoginResponse(ContentValues cValues) {
			if (cValues != null) {
				saveLaunchRecord();
				String code = (String) cValues.get("code");
				if ("0".equals(code)) { // 验证成功
					ApiRequests.activateSecretUser(loginInfo.getUserName(), cValues, SplashActivity.this);
					String uid = (String) cValues.get("uid");
					// 存储业务数据
					PageExtra.setKey(loginInfo.getUserName());
					PageExtra.setPhone(uid, (String) cValues.get("mobilePhone"));
					PageExtra.setEmail(uid, (String) cValues.get("email"));
					PageExtra.setRemoteKey(cValues.getAsString("username"));
					PageExtra.setUid(uid);
					PageExtra.setIdCard((String) cValues.get("nickName"));
					MedfyPreferences.getInstance().setNickname((String) cValues.get("nickName"));
					PageExtra.setSid((String) cValues.get("sid"));
					PageExtra.setLogin(true);
					// Marks the login cache entry, keyed by "login.html" plus uid, as fresh;
					// autoLogin checks this same key with ApiCache.isExpired when no local user
					// record is found.
					ApiCache.markUpdated("login.html" + uid);

					// AppPreferenceUtil's uid is what autoLogin and offlineLogin read first on the
					// next launch.
					AppPreferenceUtil.setUid(PageExtra.getUid());
					MedfyPreferences.getInstance().setImageUrl(uid, (String) cValues.get("imgurl"));
					MedfyPreferences.getInstance().setFullName(uid, (String) cValues.get("fullName"));
					// 同步用户离线使用时长
					OfflineUseTimeRequest offlineUseTimeRequest = new OfflineUseTimeRequest(activity,
							PageExtra.getUid(), offlineTimeErrorListener, offlineTimeListener);
					// Added without the activity tag, so releaseResources does not cancel it; its
					// listeners update offline_use_time for a later offline launch.
					BaseApplication.getInstance().addRequest(offlineUseTimeRequest);

					// 分析日志上传
					WatchDogThread watchDog = ((ModelApplication) getApplication()).getAnalysis();
					// Same period as offlineLogin uses, but this path does not call
					// setRepeatEnabled(true).
					watchDog.setPeriod(120000L);
					watchDog.start();
					// 推送启动
					startPushService();
					sendBroadcast(new Intent(CdelDataService.ACTION)); // 通知数据服务
					// The notify text and school id are read in their own try, so a failure there
					// does not stop the course lookup and navigation below.
					try {
						// 提示数据
						String emptyText = cValues.getAsString("notify");
						EmptyTextHelper.saveEmptyText(emptyText);
						PageExtra.setSchoolId(cValues.getAsString("schoolID"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 获得科目课程信息
					ContentValues courseValues = getCourseValues();
					if (courseValues != null) {
						String sid = courseValues.getAsString("subjectid");
						String bid = courseValues.getAsString("boardid");
						String subjectname = courseValues.getAsString("subjectname");
						// Only a stored course with both subject and board ids leads to
						// gotoMainFromSplash, which flags the intent with fromSplash; otherwise
						// gotoMain opens the main screen without the flag.
						if (StringUtils.isNotEmpty(sid) && StringUtils.isNotEmpty(bid)) {
							PageExtra.setSubjectId(sid);
							PageExtra.setBid(bid);
							PageExtra.setSubjectName(subjectname);

							// 课程时间拼装
							PageExtra.getPhone(CourseTimeHelper.getCourseTime(sid, PageExtra.getUid()));

							// 登录次数
							LoginTimesApi.requestLoginTimes(activity);
							gotoMainFromSplash();
							return;
						}
					}
					gotoMain();
				} else if ("-12".equalsIgnoreCase(code)) {// 清除用户信息，重新登录
					clearLoginState();
					Toast.makeText(activity, "您已更换常用设备", Toast.LENGTH_LONG).show();
					gotoLogin();
				} else if ("-18".equalsIgnoreCase(code)) {
					clearLoginState();
					Toast.makeText(activity, "您已更换常用设备", Toast.LENGTH_LONG).show();
					gotoLogin();
				} else if ("101".equals(code)) {
					// 获得token后重新登录
					new BaseTokenFetcher() {
						@Override
						public void onTokenReceived() {
							autoLogin(); // 重新登录
						}
					}.requestToken(SplashActivity.this);
				} else {
					clearAndGotoMain();
				}
			} else {
				clearAndGotoMain();
			}
		}
	};

	private Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			// Any request error still opens the main screen, keeping whatever is already in
			// PageExtra rather than clearing it as clearAndGotoMain does.
			gotoMainAfterError();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initContentView() {
		// The title feature has to be requested before setContentView below, because Android
		// rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_layout);
	}

	@Override
	protected void initData() {
		super.initData();

		// 同步下载的资源
		Intent syncDown = new Intent(this, SyncService.class);
		syncDown.putExtra("cmd", "");
		setAdTarget("1");
		startService(syncDown);
		try {
			// 创建SD卡目录
			File extendDir = getExternalFilesDir(null);
			if (extendDir != null) {
				// mkdirs returns false when the directory already exists, so a logged false is not
				// by itself a failure.
				boolean isOK = extendDir.mkdirs();
				Logger2.info(tag, String.valueOf(isOK));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 启动数据服务
		startDataService();
		showSdCardWarning();
	}

	/**
	 * 如果SD卡不存在或无法使用，提示信息
	 */
	private void showSdCardWarning() {
		boolean available = StorageUtils.isAvailable();
		if (!available) {
			ToastUtils.showLong(activity, "没有SD卡或可用空间影响正常使用，请检查SD卡或释放空间");
		}
	}

	@Override
	protected void initViews() {
		if (MedfyPreferences.getInstance().isShowGuide()) {
			GuideUtils.showGuide("1", activity);
		}
	}

	private void startDataService() {
		try {
			// The data service starts only with a network connection, and any exception here is
			// swallowed so startup continues.
			if (NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
				Intent dataService = new Intent(SplashActivity.this, CdelDataService.class);
				startService(dataService);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void initListeners() {
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void initEvents() {
	}

	/**
	 * Empty override: Back is ignored on the splash screen, so the user cannot leave before a
	 * navigation method runs.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * 开屏结束后，执行的操作
	 */
	@Override
	protected void onSplashFinished() {
		// 拉取公告
		NoticeManager.getInstance().fetchNotice();
		// 初始化
		initHandler();
		// 获取私钥
		final String key = buildSignature(LoadConfigManager.getInstance().getUrl(DataType.REQUEST_KEY), "");
		// The key is a signature of the request-key URL and also serves as the ApiCache entry
		// name; the fetch runs only when online and when that entry has expired.
		if (NetworkUtils.isNetworkAvailable(this) && ApiCache.isExpired(0, key)) {
			fetchPrivateKey(key);
		}
		// 判断autoLogin
		if (MedfyPreferences.getInstance().isLogout()) {
			// 清空登录信息
			clearAndGotoMain();
		} else {
			// A logout flag takes precedence. Otherwise the network state picks between a server
			// login and an offline login from the locally stored user.
			if (NetworkUtils.isNetworkAvailable(activity)) {
				autoLogin();
			} else {
				offlineLogin();
			}
		}
	}

	/**
	 * 初始化任务
	 */
	public void initHandler() {
		// 获得token
		TokenFetcher.requestToken(this);
	}

	/**
	 * 构建签名
	 */
	public String buildSignature(String requestKey, String handoutId) {
		// Concatenates the two parts before signing; onSplashFinished passes an empty handoutId,
		// so there the signature covers the URL alone.
		return SignUtils.sign(requestKey + handoutId);
	}

	/**
	 * 获取私钥
	 * 
	 * @param key
	 */
	private void fetchPrivateKey(final String key) {
		// On success the private key is saved to MedfyPreferences, where UserWarningWebActivity
		// reads it to sign its URL. The cache entry is then marked fresh, so later launches skip
		// the fetch until it expires. A missing code makes getAsInteger return null, the unboxing
		// throws, and the catch only logs.
		final ItemLoader loader = new ItemLoader<>(DataType.REQUEST_KEY);
		loader.setLoadCallback(new LoadCallback() {

			@Override
			public void onSuccess() {
				try {
					ContentValues values = (ContentValues) loader.getResult();
					if (values != null && values.getAsInteger("code") == 1) {
						String privateKey = values.getAsString("privateKey");
						if (StringUtils.isNotEmpty(privateKey)) {
							MedfyPreferences.getInstance().setPrivateKey(privateKey);
							ApiCache.markUpdated(key);
						}
					}
				} catch (Exception e) {
					Logger2.error(tag, e.toString());
				}
			}

			@Override
			public void onError(Throwable error) {
				Logger2.error(tag, error.toString());
			}
		});
		loader.load();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获得课程包信息
	 * 
	 * @return
	 */
	private ContentValues getCourseValues() {
		// Returns null when CourseDao has no course for the current uid; courseid is filled with
		// the subject id as well.
		ContentValues bidValues = null;
		CourseInfo info = CourseDao.findCourse(PageExtra.getUid());
		if (info != null) {
			bidValues = new ContentValues();
			bidValues.put("subjectid", info.getSubjectId());
			bidValues.put("courseid", info.getSubjectId());
			bidValues.put("boardid", info.getBoardId());
			bidValues.put("subjectname", info.getSubjectName());
		}
		return bidValues;
	}

	// 自动登陆
	private void autoLogin() {
		// The uid comes from AppPreferenceUtil, falling back to the MedfyPreferences "uid" entry;
		// with neither, login state is cleared and the main screen opens.
		String uid = AppPreferenceUtil.getUid();
		if (TextUtils.isEmpty(uid)) {
			uid = MedfyPreferences.getInstance().getString("uid", "");
		}
		if (StringUtils.isNotEmpty(uid)) {
			// 获取最后一次登录信息
			loginInfo = UserDao.getUser(uid, DeviceUtils2.getDeviceId(this));// 本次登录信息
			if (loginInfo != null) {
				requestServerLogin();
			} else {
				// uid与ApiCache中的login比较，如果过期，清除登录信息
				if (!TextUtils.isEmpty(PageExtra.getUid())
						&& ApiCache.isExpired(1, "login.html" + PageExtra.getUid())) {
					// Reached only when the login cache entry for the current PageExtra uid has
					// expired.
					PageExtra.setBuy(false);
					PageExtra.setMid("");
					PageExtra.setMajorName("");
					PageExtra.setSid("");
					PageExtra.setSubjectId("");
					PageExtra.setUid("");
					PageExtra.setTid("");
					PageExtra.setLogin(false);
				}
				clearAndGotoMain();
			}
		} else {
			clearAndGotoMain();
		}
	}

	// 离线登陆
	private void offlineLogin() {
		String uid = AppPreferenceUtil.getUid();
		if (TextUtils.isEmpty(uid)) {
			uid = MedfyPreferences.getInstance().getString("uid", "");
		}
		// 获取离线使用时长
		long offlineUseTime = AppPreferences.getInstance().getLong("offline_use_time", -1L);
		// offline_use_time reads -1 when it was never stored, which sends the user to login
		// silently. Zero or a negative value shows the exhausted-time toast first. Only a positive
		// value continues, and this method does not reduce it.
		if (offlineUseTime == -1) {
			clearLoginState();
			gotoLogin();
			return;
		} else if (offlineUseTime <= 0) {
			clearLoginState();
			Toast.makeText(activity, "您的离线时长已用完，请联网后重新认证", Toast.LENGTH_LONG).show();
			gotoLogin();
			return;
		}
		if (StringUtils.isNotEmpty(uid)) {
			// 获取最后一次登录信息
			loginInfo = UserDao.getUser(uid, DeviceUtils2.getDeviceId(this));// 本次登录信息
			if (loginInfo != null) {
				WatchDogThread watchDog = ((ModelApplication) getApplication()).getAnalysis();
				watchDog.setPeriod(120000L);
				// Unlike the online path, the analysis thread here is started with repeating
				// enabled.
				watchDog.setRepeatEnabled(true);
				watchDog.start();

				PageExtra.setUid(uid);
				PageExtra.setLogin(true);
				PageExtra.setKey(loginInfo.getUserName());
				AppPreferenceUtil.setUid(PageExtra.getUid());
				LoginDataController.collectLoginInfo(uid, loginInfo.getUserName());
				// 获得科目课程信息
				ContentValues courseValues = getCourseValues();
				// 推送启动
				startPushService();
				// Same rule as the online path: subject and board ids both present lead to
				// gotoMainFromSplash, anything else to gotoMain.
				if (courseValues != null) {
					String sid = courseValues.getAsString("subjectid");
					String bid = courseValues.getAsString("boardid");
					String subjectname = courseValues.getAsString("subjectname");
					if (StringUtils.isNotEmpty(sid) && StringUtils.isNotEmpty(bid)) {
						PageExtra.setSubjectId(sid);
						PageExtra.setBid(bid);
						PageExtra.setSubjectName(subjectname);

						// 课程时间拼装
						PageExtra.getPhone(CourseTimeHelper.getCourseTime(sid, uid));
						gotoMainFromSplash();
						return;
					}
				}
				gotoMain();
			} else {
				clearAndGotoMain();
			}
		} else {
			clearAndGotoMain();
		}
	}

	// 请求登录
	private void requestServerLogin() {
		String username = loginInfo.getUserName();
		String password = loginInfo.getPassword();
		LoginRequest loginRequest = new LoginRequest(activity, username, password, loginErrorListener, loginListener); // 登录
		// Tagged with tag so releaseResources can cancel it; loginListener or loginErrorListener
		// then drives navigation.
		BaseApplication.getInstance().addRequest(loginRequest, tag);
	}

	/**
	 * 清除登陆状态
	 */
	private void clearLoginState() {
		// 当前用户
		CourseFragment.currentUserId = "";
		// Clears fewer fields than clearAndGotoMain and does not navigate itself; its callers
		// follow it with gotoLogin.
		PageExtra.setBuy(false);
		PageExtra.setSid("");
		PageExtra.setUid("");
		PageExtra.setLogin(false);
	}

	// ******************************** 页面跳转 ********************************//

	/**
	 * 启动推送服务
	 */
	private void startPushService() {
		// offlineLogin is reached only without a network, so on that path this check normally
		// keeps the push service from starting.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Intent pushService = new Intent(getApplicationContext(), JpushService.class);
			startService(pushService);
		}
	}

	/**
	 * 跳转到登录界面
	 */
	private void gotoLogin() {
		Intent loginIntent = new Intent();
		loginIntent.setClass(SplashActivity.this, LoginActivity.class);
		startActivity(loginIntent);
		// Every navigation method finishes the splash, so Back from the next screen does not
		// return here.
		finish();
	}

	/**
	 * 登录出错后，跳转到主界面
	 */
	private void gotoMainAfterError() {
		Intent intent = new Intent();
		intent.setClass(this, TabMainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 清除登录信息， 跳转主界面
	 */
	private void clearAndGotoMain() {
		PageExtra.setBuy(false);
		PageExtra.setMid("");
		PageExtra.setMajorName("");
		PageExtra.setSid("");
		PageExtra.setSubjectId("");
		PageExtra.setUid("");
		PageExtra.setTid("");
		PageExtra.setLogin(false);
		Intent intent = new Intent();
		intent.setClass(this, TabMainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 跳转主界面
	 */
	private void gotoMainFromSplash() {
		Intent intent = new Intent();
		// TabMainActivity receives fromSplash only when a stored course with subject and board ids
		// was found.
		intent.putExtra("fromSplash", true);
		intent.setClass(this, TabMainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 跳转主界面
	 */
	private void gotoMain() {
		Intent intent = new Intent();
		intent.setClass(this, TabMainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();
		// Cancelling by tag covers the login request; the offline-time request was added without a
		// tag and is left running.
		loginInfo = null;
		// 取消请求登录请求
		BaseApplication.getInstance().cancelRequest(tag);
	}

	/**
	 * 获取用户科目
	 */
	public void saveLaunchRecord() {
		// Loads the Subject list only when online; its callbacks only log, and the result is not
		// read here.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			final ListLoader listLoader = new ListLoader<>(DataType.Subject);
			listLoader.setLoadCallback(new LoadCallback() {
				@Override
				public void onSuccess() {
					Logger2.error(tag, "get user subject");

				}

				@Override
				public void onError(Throwable error) {
					Logger2.error(tag, "get user subject error");
				}
			});
			listLoader.load();
		}
	}
}
