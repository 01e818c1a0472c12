package com.obdera.medfy.phone.personal.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.analysis.AnalysisAgent;
import com.obdera.download.down.DownloadService;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseFragmentActivity;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.jpush.core.JpushMsgDao;
import com.obdera.frame.jpush.entity.JpushMsg;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.ItemLoader;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.app.ui.widget.RedPointImageView;
import com.obdera.medfy.phone.app.util.GuideDialog;
import com.obdera.medfy.phone.app.util.ImageUtil;
import com.obdera.medfy.phone.app.util.MessageObserver;
import com.obdera.medfy.phone.app.util.MobclickListener;
import com.obdera.medfy.phone.course.fragment.CourseFragment;
import com.obdera.medfy.phone.course.ui.AuditionMainActivity;
import com.obdera.medfy.phone.course.ui.DownloadManageActivity;
import com.obdera.medfy.phone.jpush.JPushHistoryContentProvider;
import com.obdera.medfy.phone.jpush.MsgActivity;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.personal.widget.ClickThrottle;
import com.obdera.medfy.phone.shopping.ui.ShoppingActivity;
import com.obdera.medfy.phone.single.config.ChatConfig;
import com.obdera.medfy.phone.single.ui.ChatWebActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseFragmentActivity {
	RedPointImageView consultImage, contactImage;
	LinearLayout personInfoLayout, followLayout, noteLayout, downloadLayout,
			subscribeLayout, auditionLayout, shoppingLayout,
			accountSafeLayout, settingLayout, appRecommendLayout,
			accountLayout, couponLayout, messageLayout;
	TextView userNameText, personInfoText, logOutText;
	ImageView loginImage, avatarImage, redAskImage;
	private JPushHistoryObserver historyObserver;
	private MessageObserver jpushObserver;
	Handler resultHandler;
	RedPointImageView msgPointImage;
	LocalBroadcastManager localBroadcastManager;
	private PersonalReceiveBroadCast personalReceiver;
	private boolean firstLoad = true;

	private void registerPersonalReceiver() {
		personalReceiver = new PersonalReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("personalActivity");
		registerReceiver(personalReceiver, intentFilter);
	}

	public class PersonalReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only "personalActivity" is registered, so this receives the logout broadcast and
			// requests the VIP level again for the now cleared user.
			if (intent.getAction().equalsIgnoreCase("personalActivity")) {
				firstLoad = false;
				requestVipLevel();

			}
		}
	}

	BroadcastReceiver netReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("BRAOADCAST_ACTION_NET_CONNECTED".equals(action)) {
			}
		}
	};

	@Override
	protected void initWindow() {
		setContentView(R.layout.activity_personal);

	}

	@Override
	protected void initData() {
		localBroadcastManager = LocalBroadcastManager.getInstance(this
				.getApplicationContext());
		// The receiver is registered system-wide, not through localBroadcastManager. That is what
		// lets the plain sendBroadcast on logout reach it.
		registerPersonalReceiver();
		registerJPushObserver();
	}

	@Override
	protected void initViews() {
		avatarImage = (ImageView) findViewById(R.id.iv_user_touxiang);
		consultImage = (RedPointImageView) findViewById(R.id.iv_zxdy);
		contactImage = (RedPointImageView) findViewById(R.id.iv_lxwm);
		loginImage = (ImageView) findViewById(R.id.iv_btn_login);
		userNameText = (TextView) findViewById(R.id.tv_user_name);
		personInfoText = (TextView) findViewById(R.id.tv_btn_user_personInfo);
		logOutText = (TextView) findViewById(R.id.btn_log_out);
		personInfoLayout = (LinearLayout) findViewById(R.id.ll_person_info_layout);
		followLayout = (LinearLayout) findViewById(R.id.ll_gz);
		noteLayout = (LinearLayout) findViewById(R.id.ll_nz);
		downloadLayout = (LinearLayout) findViewById(R.id.ll_xz);
		subscribeLayout = (LinearLayout) findViewById(R.id.ll_dy);
		auditionLayout = (LinearLayout) findViewById(R.id.ll_ct);
		shoppingLayout = (LinearLayout) findViewById(R.id.ll_sc);
		accountSafeLayout = (LinearLayout) findViewById(R.id.ll_zhaq);
		settingLayout = (LinearLayout) findViewById(R.id.ll_sz);
		accountLayout = (LinearLayout) findViewById(R.id.ll_zh);
		couponLayout = (LinearLayout) findViewById(R.id.ll_djq);
		messageLayout = (LinearLayout) findViewById(R.id.ll_xx);
		msgPointImage = (RedPointImageView) findViewById(R.id.custom_msg);
		appRecommendLayout = (LinearLayout) findViewById(R.id.ll_app_recommend);
		// The app recommendation entry is always hidden and has no click listener.
		appRecommendLayout.setVisibility(View.GONE);
		redAskImage = (ImageView) findViewById(R.id.iv_red_ask);

		GuideDialog.showGuideOnce(this, R.drawable.my_prompt_text,
				"personal_guide", 140);
	}

	@SuppressWarnings("deprecation")
	private void refreshUserInfo() {
		refreshMessagePoint();
		if (PageExtra.isLogin()) {
			// The request is asynchronous and only stores the level. This pass draws the level
			// cached from an earlier response, and the new one shows on the next refresh.
			requestVipLevel();
			personInfoLayout.setVisibility(View.VISIBLE);
			userNameText.setText(PageExtra.getDeviceToken());
			loginImage.setVisibility(View.GONE);
			logOutText.setVisibility(View.VISIBLE);
			String vipLevel = MedfyPreferences.getInstance().getFullName(
					PageExtra.getUid());
			// null, empty and "0" clear the badge, and "1" to "3" pick a badge. Any other value
			// leaves whatever drawable was set before.
			if (vipLevel == null || "".equals(vipLevel)) {
				userNameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
			} else {
				if ("0".equals(vipLevel)) {
					userNameText.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
				} else if ("1".equals(vipLevel)) {
					userNameText.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(R.drawable.me_icon_yk),
							null);
				} else if ("2".equals(vipLevel)) {
					userNameText.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(R.drawable.me_icon_jk),
							null);
				} else if ("3".equals(vipLevel)) {
					userNameText.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(R.drawable.me_icon_bjk),
							null);
				}
			}
			ImageUtil.loadImage(this, avatarImage);

		} else {
			personInfoLayout.setVisibility(View.GONE);
			loginImage.setVisibility(View.VISIBLE);
			logOutText.setVisibility(View.GONE);
			avatarImage.setImageResource(R.drawable.buffer_smile);
		}
	}

	// 初始化所有View控件的点击事件
	@Override
	protected void initListeners() {
		ViewClickListener listener = new ViewClickListener(this);
		consultImage.setOnClickListener(listener);
		contactImage.setOnClickListener(listener);
		loginImage.setOnClickListener(listener);
		personInfoText.setOnClickListener(listener);
		logOutText.setOnClickListener(listener);
		followLayout.setOnClickListener(listener);
		noteLayout.setOnClickListener(listener);
		downloadLayout.setOnClickListener(listener);
		subscribeLayout.setOnClickListener(listener);
		auditionLayout.setOnClickListener(listener);
		shoppingLayout.setOnClickListener(listener);
		accountSafeLayout.setOnClickListener(listener);
		settingLayout.setOnClickListener(listener);
		accountLayout.setOnClickListener(listener);
		couponLayout.setOnClickListener(listener);
		messageLayout.setOnClickListener(listener);
	}

	@Override
	protected void initOthers() {
		// For what 666, obj is always a String count. "0" hides the point, above 99 shows "99+"
		// (for example "150" gives "99+" and "42" gives "42"). For what 101, the point is shown
		// without recounting. Returning false lets the Handler's own handleMessage run as well.
		resultHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 666:
					if (consultImage != null) {
						if (((String) msg.obj).equals("0")) {
							consultImage.setPointVisible(false);
							break;
						}
						consultImage.setPointVisible(true);
						// A non-numeric count leaves the point visible with its previous number,
						// because the parse failure is caught here.
						try {
							String msgNum = (String) msg.obj;
							if (Integer.parseInt(msgNum) > 99) {
								consultImage.setPointNum("99+");
							} else {
								consultImage.setPointNum(msgNum);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 101:
					msgPointImage.setPointVisible(true);
					break;
				}
				return false;
			}
		});
		// 监听数据库表数据是否有变化
		historyObserver = new JPushHistoryObserver(resultHandler);
		String url = ConfigManager.getInstance().getProperties()
				.getProperty("URI_JPUSH_HISTORY");
		// With no URI configured, the history observer is created but never registered.
		if (TextUtils.isEmpty(url)) {
			Logger2.debug("test", "URI_JPUSH_HISTORY is empty");
		} else {
			Uri uri = Uri.parse(url);
			this.getContentResolver().registerContentObserver(uri, true,
					historyObserver);
		}
	}

	public class JPushHistoryObserver extends ContentObserver {
		Handler handler;

		public JPushHistoryObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			// Because the handler is passed to super, onChange is delivered on the main thread
			// that created resultHandler.
			handler.sendEmptyMessage(101);
			super.onChange(selfChange);
		}
	}

	/**
	 * The screen refreshes on every resume so that logins, logouts and read messages from other
	 * screens show up here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshChatState();
		refreshUserInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (historyObserver != null) {
			this.getContentResolver().unregisterContentObserver(historyObserver);
		}
		// The receiver is registered in initData. Unregistering one that was never registered
		// throws, so these two must stay paired.
		unregisterReceiver(personalReceiver);
		if (jpushObserver != null) {
			this.getContentResolver().unregisterContentObserver(jpushObserver);
		}
	}

	private class ViewClickListener extends MobclickListener {
		public ViewClickListener(Context context) {
			super(context);
		}

		@Override
		public void onClick(View v) {
			// Taps that come too soon after the previous one are dropped before any action runs.
			if (ClickThrottle.isFastClick()) {
				// 防双击
				return;
			}
			switch (v.getId()) {
			case R.id.iv_zxdy:// 咨询答疑
				startIfLoggedIn(true, ChatWebActivity.class);
				break;
			case R.id.iv_btn_login:
				startIfLoggedIn(true, LoginActivity.class);
				break;
			case R.id.tv_btn_user_personInfo:
				startIfLoggedIn(true, PersonalInfoActivity.class);
				break;
			case R.id.iv_lxwm:// 联系我们
				showCallDialog();
				break;
			case R.id.ll_zh:
				startIfLoggedIn(PageExtra.isLogin(), AccountActivity.class);
				break;
			case R.id.ll_xx:
				// 跳转消息界面
				startActivityForResult(new Intent(PersonalActivity.this,
						MsgActivity.class), 201);
				break;
			case R.id.ll_xz:
				// 下载管理
				setEventName("tabmyDownload");
				startIfLoggedIn(PageExtra.isLogin(), DownloadManageActivity.class);
				break;
			case R.id.ll_ct:
				startIfLoggedIn(true, AuditionMainActivity.class);
				break;
			case R.id.ll_sc:
				// This builds the same login prompt as startIfLoggedIn, but through the context
				// field.
				if (PageExtra.isLogin()) {
					startIfLoggedIn(true, ShoppingActivity.class);
				} else {
					// 如果没有登录，提示用户先登录
					final ExitDialog dialog = new ExitDialog(PersonalActivity.this.context);
					dialog.show();
					final ExitDialog.ExitDialogViews holder = dialog.getViews();
					holder.messageView.setText("请先登录");
					holder.confirmButton.setText("登录");
					dialog.setConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 取消对话框
							dialog.dismiss();
							// 请先登录
							Intent intent = new Intent(PersonalActivity.this.context,
									LoginActivity.class);
							intent.putExtra("CLASS_EXTRA",
									ShoppingActivity.class);
							PersonalActivity.this.context.startActivity(intent);
						}
					});
				}
				break;
			case R.id.ll_zhaq:
				startIfLoggedIn(PageExtra.isLogin(), AccountSafeActivity.class);
				break;
			case R.id.ll_sz:
				startIfLoggedIn(true, SettingMainActivity.class);
				break;
			case R.id.btn_log_out:// 注销按钮
				final ExitDialog dialog = new ExitDialog(PersonalActivity.this);
				dialog.show();
				dialog.setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// logout() clears the session and opens the login screen. The views here
						// are reset directly because this activity stays alive behind it.
						PersonalActivity.this.logout();
						personInfoLayout.setVisibility(View.GONE);
						loginImage.setVisibility(View.VISIBLE);
						logOutText.setVisibility(View.GONE);
						avatarImage.setImageResource(R.drawable.buffer_smile);
						sendBroadcast(new Intent("personalActivity"));
						dialog.dismiss();
					}
				});
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Callers pass true for pages that open without login. When false, confirming the prompt opens
	 * LoginActivity with the target under CLASS_EXTRA.
	 */
	private void startIfLoggedIn(boolean isLoggedIn, Class<?> target) {
		if (isLoggedIn) {
			startTargetActivity(target);
		} else {
			// 如果没有登录，提示用户先登录
			final ExitDialog dialog = new ExitDialog(PersonalActivity.this);
			dialog.show();
			final ExitDialog.ExitDialogViews holder = dialog.getViews();
			holder.messageView.setText("请先登录");
			holder.confirmButton.setText("登录");
			dialog.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 取消对话框
					dialog.dismiss();
					// 请先登录
					Intent intent = new Intent(PersonalActivity.this,
							LoginActivity.class);
					intent.putExtra("CLASS_EXTRA", target);
					startActivity(intent);
				}
			});
		}
	}

	private void startTargetActivity(Class<?> target) {
		// Only LoginActivity and ChatWebActivity receive "from" = "personal". Other targets start
		// with no extras.
		if(target.equals(LoginActivity.class) || target.equals(ChatWebActivity.class)){
			Intent intent = new Intent(this, target);
			intent.putExtra("from", "personal");
			startActivity(intent);
			return;
		}
		Intent intent = new Intent(this, target);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK leave the message point as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 201:
				refreshMessagePoint();
				break;
			}
		}

	}

	/**
	 * 更新咨询答疑消息
	 */
	public void refreshChatState() {
		requestWebChatCount();
	}

	public void refreshMessagePoint() {

		// All stored messages are scanned. The point shows when at least one is unread, and an
		// empty store hides it.
		int count = 0;
		for (JpushMsg msg : JpushMsgDao.queryAll(this)) {
			if (!msg.isRead()) {
				count++;
			}
		}
		if (count != 0) {
			msgPointImage.setPointVisible(true);
		} else {
			msgPointImage.setPointVisible(false);
		}
	}

	public void showCallDialog() {
		final ExitDialog dialog = new ExitDialog(PersonalActivity.this);
		dialog.show();
		final ExitDialog.ExitDialogViews holder = dialog.getViews();
		holder.messageView.setText("拨打"
				+ getResources().getString(R.string.customer_phone_num1) + "咨询");
		holder.confirmButton.setText("呼叫");
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:"
						+ getResources()
								.getString(R.string.customer_phone_num1));
				intent.setData(data);
				startActivity(intent);
			}
		});
	}

	/**
	 * 退出系统
	 */
	private void logout() {
		if (this != null) {
			// The server logout is only attempted when online. Local data is cleared either way,
			// so logging out offline still ends the session on the device.
			if (NetworkUtils.isConnected(this)) {
				requestLogout();
			}
			clearUserData(this);
			((ModelApplication) getApplication()).releaseAnalysis();
		}
		startTargetActivity(LoginActivity.class);
	}

	/**
	 * 请求退出
	 */
	private void requestLogout() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ItemLoader itemLoader = new ItemLoader(DataType.USER_OUT_LOGIN);
		itemLoader.setLoadCallback(new LoadCallback() {

			@Override
			public void onError(Throwable tr) {
				Logger2.debug("loginout", tr.toString());
			}

			@Override
			public void onSuccess() {
			}

		});
		itemLoader.startLoad();
	}

	/**
	 * The session fields are cleared first. An exception from any call in the try block skips the
	 * calls after it, but the user is already logged out locally.
	 */
	public static void clearUserData(Context context) {
		CourseFragment.currentUserId = "";
		PageExtra.setLogin(false);
		PageExtra.setKey("");
		PageExtra.setUid("");
		PageExtra.setLogin(false);
		PageExtra.setSid("");
		PageExtra.setToken("");
		try {
			AnalysisAgent.logout();
			context.stopService(new Intent(context, DownloadService.class));
			// The push alias and tags are reset to empty so this device stops being tied to the
			// user.
			JPushInterface.setAlias(context, "", null);
			JPushInterface.setTags(context, new HashSet<String>(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not consumed and super is skipped, so this screen does not close itself on Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 请求用户等级
	 */
	private void requestVipLevel() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String ltime = MedfyPreferences.getInstance().getLongTime();
		String pointKey = "";

		String key = MedfyPreferences.getInstance().getToken();

		// 当前时间
		String time = DateUtils.format(new Date());

		String userID = PageExtra.getUid();
		String version = DeviceUtils2.getVersionName(context);
		String plat = "1";
		// The server recomputes this signature, so the fields must be joined in exactly this order
		// (userID, plat, version, time, key, PERSONAL_KEY3). ltime is sent but is not part of the
		// signed string.
		String rsa = userID + plat + version + time + key
				+ ConfigManager.getInstance().getProperties()
						.getProperty("PERSONAL_KEY3");
		pointKey = SignUtils.sign(rsa);

		paramsMap.put("ltime", ltime);
		paramsMap.put("time", time);
		paramsMap.put("platformSource", plat);
		paramsMap.put("userID", userID);
		paramsMap.put("version", version);
		paramsMap.put("pkey", pointKey);

		String url = ConfigManager.getInstance().getProperties()
				.getProperty("courseapi")
				+ ConfigManager
				.getInstance()
				.getProperties()
				.getProperty(
						"GET_USER_VIPLEVEL");

		url = StringUtils.buildUrl(url, paramsMap);

		StringRequest request = new StringRequest(url,
				new Response.Listener() {

					@Override
					public void onResponse(Object response) {
						handleVipResponse((String) response);
					}

					public void handleVipResponse(String response) {
						try {
							JSONObject responseJson = new JSONObject(response);
							String code = responseJson.getString("code");
							// Only code "1" updates the stored level. Any other code keeps the old
							// value.
							if ("1".equals(code)) {
								String vipLevel = responseJson
										.optString("vipLevel");
								MedfyPreferences.getInstance().setFullName(
										PageExtra.getUid(), vipLevel);

							}
						} catch (JSONException e) {
							System.out.print("e--->" + e.toString());
							e.printStackTrace();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger2.error("PersonalActivity", "获取失败" + error.toString());
						resultHandler.sendEmptyMessage(1);
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request, null);
	}

	private void requestWebChatCount() {
		Map<String, String> paramsMap = new HashMap<String, String>();

		String uid = PageExtra.getUid();
		String deviceID = DeviceUtils2.getDeviceId(this);
		// The signature covers a fixed prefix, uid and deviceID, then a fixed suffix, in that
		// order. The request is sent even when logged out, with whatever PageExtra.getUid()
		// returns.
		String sign = SignUtils.sign("ACME" + uid + deviceID
				+ "SIGN_KEY_PLACEHOLDER");

		paramsMap.put("uid", uid);
		paramsMap.put("deviceID", deviceID);
		paramsMap.put("sign", sign);

		String url = ChatConfig.getBaseUrl()
				+ ConfigManager.getInstance().getProperties().getProperty("WEB_CHAT_NUM");
		url = StringUtils.buildUrl(url, paramsMap);

		StringRequest request = new StringRequest(url,
				new Response.Listener() {

					@Override
					public void onResponse(Object response) {
						handleWebChatResponse((String) response);
					}

					// Every outcome except a JSON parse error posts what 666. status "1" passes
					// the data string as the count, and any other status passes "0" so the point
					// is hidden.
					public void handleWebChatResponse(String response) {
						try {
							JSONObject responseJson = new JSONObject(response);
							String status = responseJson.getString("status");
							if ("1".equals(status)) {
								Message msg = new Message();
								msg.what = 666;
								msg.obj = responseJson.getString("data");
								resultHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 666;
								msg.obj = "0";
								resultHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							System.out.print("e--->" + e.toString());
							e.printStackTrace();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger2.error("PersonalActivity", "获取失败" + error.toString());
						Message msg = new Message();
						msg.what = 666;
						msg.obj = "0";
						resultHandler.sendMessage(msg);
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request, null);
	}

	/**
	 * Only what 9876 (show) and 6576 (hide) change the icon. Other codes are ignored.
	 */
	Handler redAskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9876:
				if (redAskImage != null) {
					redAskImage.setVisibility(View.VISIBLE);
				}
				break;
			case 6576:
				if (redAskImage != null) {
					redAskImage.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The status is queried once at registration so the red ask icon is right before the first
	 * change. After that, each change queries it again.
	 */
	private void registerJPushObserver() {
		jpushObserver = new MessageObserver(this, redAskHandler) {
			@Override
			public void onChange(boolean selfChange) {
				sendAskMsgStatus(PersonalActivity.this, redAskHandler);
			}
		};
		jpushObserver.sendAskMsgStatus(this, redAskHandler);
		getContentResolver().registerContentObserver(
				JPushHistoryContentProvider.URI_JPUSH_HISTORY, true,
				jpushObserver);
	}

}
