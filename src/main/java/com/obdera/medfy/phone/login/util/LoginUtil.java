/*
 * Drives password login for one screen. setCredentials stores the values, login passes them to
 * LoginDataController with loginCallback, and the returned code decides what follows. On success
 * it saves login and local user data, requests the server URL and time, broadcasts the login,
 * starts push, and loads exams and profile. A listed error code signals the screen's Handler and
 * shows a tip. The Handler receives 10000 on success and 10001 on each failure branch, and
 * logoutCallback retries login after a device logout.
 */
package com.obdera.medfy.phone.login.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.LoginTimesApi;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.service.JpushService;
import com.obdera.medfy.phone.app.ui.widget.ResultCallback;
import com.obdera.medfy.phone.app.util.ExamLoader;
import com.obdera.medfy.phone.login.extra.LoginDataController;
import com.obdera.medfy.phone.login.widget.LoginBindItemView;
import com.obdera.medfy.phone.personal.util.ExitHelper;

/**
 * 登录工具类
 * 
 */
public class LoginUtil {

	/** 账号 */
	private String account;
	/** 密码 */
	private String password;
	/**服务器响应时间 */
	private String responseTime;
	/**日志标签*/
	private final String tag="LoginUtil";
	/** 主页面上下文 */
	private Context context;
	/** Handler 句柄 */
	private Handler handler;
	/** 提示语句进度条 */
	private AlterUtil alterUtil;
	/** 登錄类型 */
	private LoginBindItemView bindItemView;
	/** 数据层 */
	private LoginDataController dataController;

	/**
	 * 登录工具类，用于登录成功后的数据存储或处理
	 * 
	 * @param context
	 * @param handler
	 *            主页面handler
	 */
	public LoginUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.dataController = new LoginDataController(context);
		this.bindItemView = new LoginBindItemView(context);
		this.alterUtil = new AlterUtil(context);
	}

	/**
	 * 设置用户名、密码，准备登录
	 * 
	 * @param account
	 * @param password
	 */
	public void setCredentials(String account, String password) {
		// Must be called before login, which sends whatever is stored here; both values are null
		// until then.
		this.account = account;
		this.password = password;
	}

	/** 开始登录 */
	public void login() {
		// The listener is attached before the request starts, so the result is routed to
		// loginCallback.
		this.dataController.setListener(loginCallback);
		this.dataController.login(context, account, password, alterUtil);
	}

	/**
	 * 登录回调接口
	 */
	private ResultCallback<ContentValues> loginCallback = new ResultCallback<ContentValues>() {

		@Override
		public void onSuccess(ContentValues result) {
			handleLoginResult(result);
		}

		@Override
		public void onFailure() {
			// A null context skips both the Handler message and the toast.
			if (context != null) {
				handler.sendEmptyMessage(10001);
				alterUtil.showImageToast(R.drawable.course_labelzy, R.string.global_net_error);
			}
		}

	};

	/**
	 * 处理登录成功后的请求
	 */
	private void handleLoginResult(ContentValues result) {
		/** code */
		if (result != null) {
			// The code is cast straight to String. A missing code, like a null result, matches no
			// branch.
			String code = (String) result.get("code");
			/** 判断code */
			if ("0".equals(code)) { // 登陆成功
				handler.sendEmptyMessage(10000);
				// The account saved here comes from setCredentials, not from the result.
				dataController.saveLoginInfo(result, account);
				dataController.requestServerUrl(context);
				// timeCallback receives the server time and stores it in MedfyPreferences under
				// the current uid.
				dataController.setSendCodeCallback(timeCallback);
				// 用户登录之后把account、密码、uid保存到到本地
				dataController.saveLocalUser((String) result.get("uid"), password, account);
				// 发送登录次数
				LoginTimesApi.requestLoginTimes(context);
				// 发送登录广播
				context.sendBroadcast(new Intent("com.obdera.medfy.phone.Login"));
				// 登录成功后开启服务,请求推送消息
				startPushService();
				// 加载我的考试
				ExamLoader.loadMyExam(context, null);
				// 发送广播更新个人中心信息
				Intent intent = new Intent("personalActivity");
				context.sendBroadcast(intent);
				// 同步用户资料(签名、昵称)
				ExitHelper.syncProfile(context);
			} else if ("-4".equals(code)) { // 密码错误
				handler.sendEmptyMessage(10001);
				bindItemView.requestUserPswFocus();
				alterUtil.showTimedToast(R.string.login_error_pass, 0);
			} else if ("-1".equals(code)) { // 账号或密码错误
				handler.sendEmptyMessage(10001);
				bindItemView.requestUserPswFocus();
				// The tip drops down under the user name line, which turns red while it shows.
				alterUtil.showDropDownTip(R.string.login_error, bindItemView.getUserNameLine());
			} else if ("-5".equals(code)) { // 用户名错误
				handler.sendEmptyMessage(10001);
				bindItemView.requestUserPswFocus();
				alterUtil.showTimedToast(R.string.login_error_username, 0);
			} else if ("-12".equals(code)) { // 超过登录设备最大值
				handler.sendEmptyMessage(10001);
				alterUtil.showImageToast(R.drawable.course_labelzy, R.string.login_more_device);
			} else if ("-18".equalsIgnoreCase(code)) {
				handler.sendEmptyMessage(10001);
				alterUtil.showImageToast(R.drawable.course_labelzy, R.string.login_out_device);
			}
		}
	}

	/** 获取服务器时间回调 */
	private ResultCallback<String> timeCallback = new ResultCallback<String>() {

		@Override
		public void onSuccess(String result) {
			if (result != null) {
				// The time is saved under PageExtra.getUid() and then read back for the next log
				// line, so that line shows what the preference store actually holds.
				responseTime = result;
				//当前的响应时间
				Logger2.info(tag, "response_time:"+ responseTime );
				
				//保存响应时间
				
				MedfyPreferences.getInstance().setLastFreshTime(PageExtra.getUid(),responseTime);
				
				Logger2.info(tag, "response_time sp:"+ MedfyPreferences.getInstance().getLastFreshTime(
						PageExtra.getUid()));
			} else {
				Logger2.error(tag, "获取服务器时间失败");
			}
		}

		@Override
		public void onFailure() {
			Logger2.error(tag,   "获取服务器时间失败");
		}

	};

	/** 注销设备,再登录 */
	public ResultCallback<ContentValues> logoutCallback = new ResultCallback<ContentValues>() {

		@Override
		public void onSuccess(ContentValues result) {
			// After a successful device logout, the stored account and password are sent again
			// through login.
			login();
		}

		@Override
		public void onFailure() {
			if (context != null) {
				Toast.makeText(context, "注销设备失败", Toast.LENGTH_LONG).show();
			}
		}
		
	};

	
	/**
	 * 开启推送服务
	 */
	private void startPushService() {
		// 判断网络
		if (NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
			// The service starts only when a network is available; otherwise push is not started
			// for this login.
			Intent service = new Intent(context.getApplicationContext(), JpushService.class);
			context.startService(service);
		}
	}

}
