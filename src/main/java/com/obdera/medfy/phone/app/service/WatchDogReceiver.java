/*
 * Broadcast receiver that branches on the intent action. The kick action clears user data,
 * releases analysis in the application and opens the login page with the passed message. Any other
 * action opens the warning page with the stored uid and user name.
 */
package com.obdera.medfy.phone.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.frame.extra.AppPreferenceUtil;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.app.ui.UserWarningWebActivity;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.personal.ui.PersonalActivity;

/**
 * 看门狗广播：下线（其它终端登录或离线时长用完）时清除登录状态，打开登录页的下线对话框；
 * 账号提醒（其它设备登录被拒）时打开账号提醒页。由ModelApplication注册。
 */
public class WatchDogReceiver extends BroadcastReceiver {
	public static final String ACTION_KICK = "android.intent.action.BRAOADCAST_ACTION_KICK";
	public static final String ACTION_WARNING = "android.intent.action.BRAOADCAST_ACTION_WARNING";

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent page;
		// Any action other than ACTION_KICK, not only ACTION_WARNING, takes the warning branch.
		if (ACTION_KICK.equals(intent.getAction())) {
			// 同退出登录
			PersonalActivity.clearUserData(context);
			((ModelApplication) context.getApplicationContext()).releaseAnalysis();
			page = new Intent(context, LoginActivity.class);
			page.putExtra("KICK_LOGOUT", "kick");
			page.putExtra("WatchDog_message", intent.getStringExtra("WatchDog_message"));
		} else {
			page = new Intent(context, UserWarningWebActivity.class);
			page.putExtra("uid", AppPreferenceUtil.getUid());
			page.putExtra("username", MedfyPreferences.getInstance().getName());
		}
		// Needed because the receiver's context is not an Activity.
		page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(page);
	}
}
