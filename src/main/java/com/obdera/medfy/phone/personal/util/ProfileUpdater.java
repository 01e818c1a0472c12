/*
 * Checks the values a user enters when editing a profile field, and reports each result through a
 * Callback. validate switches on the same type codes 12 to 17 that UserUpdater.buildRequest uses,
 * and hands the password case to validatePassword. That check compares the old password with one
 * stored in UserDao for the current uid.
 */
package com.obdera.medfy.phone.personal.util;

import android.text.TextUtils;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.SiteConfig;
import com.obdera.frame.impl.Callback;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.KeyUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.login.db.UserDao;

/**
 * 修改个人资料时，检查参数的合法性
 */
public abstract class ProfileUpdater {

	/**
	 * 校验参数
	 * 
	 * @param type
	 * @param listener
	 * @param params
	 *            第一个为数值
	 */
	public static void validate(final int type,
			final Callback<String> listener, String... params) {
		// With no listener or no values, nothing is reported, so the caller gets no callback at
		// all.
		if (listener == null || params == null || params.length == 0) {
			return;
		}
		String value = params[0];
		// Types outside 12 to 17 (for example 18 to 20) fall through with no callback.
		switch (type) {
		case 12:
			if (TextUtils.isEmpty(value)) {
				listener.onError("请输入您的邮箱");
			} else if (!StringUtils.isEmail(value)) {
				listener.onError("邮箱格式错误");
			} else {
				listener.onSuccess(value);
			}
			break;
		case 13:
			if (TextUtils.isEmpty(value)) {
				listener.onError("请输入您的姓名");
			} else {
				listener.onSuccess(value);
			}
			break;
		case 14:
			if (TextUtils.isEmpty(value)) {
				listener.onError("请输入您的昵称");
			} else {
				listener.onSuccess(value);
			}
			break;
		case 15:
			if (TextUtils.isEmpty(value)) {
				listener.onError("请输入您的手机号");
			} else if (!DeviceUtils2.isMobilePhone(value)) {
				listener.onError("手机号码格式错误");
			} else {
				listener.onSuccess(value);
			}
			break;
		case 16:
			if (TextUtils.isEmpty(value)) {
				listener.onError("请输入您的签名");
			} else if (30 < value.length()) {
				listener.onError("内容字数不能大于30个");
			} else {
				listener.onSuccess(value);
			}
			break;
		case 17:
			validatePassword(listener, params);
			break;
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param listener
	 * @param params
	 */
	public static void validatePassword(Callback<String> listener,
			String... params) {
		// Needs at least two entries: old password first, new password second.
		if (listener == null || params == null || params.length <= 1) {
			return;
		}

		String oldPassword = params[0];
		String newPassword = params[1];

		if (TextUtils.isEmpty(oldPassword)) {
			listener.onError("请输入您的原密码");
			return;
		}

		if (TextUtils.isEmpty(newPassword)) {
			listener.onError("请输入您的新密码");
			return;
		}
		// Only length is checked: 6 and 15 pass, 5 and 16 fail.
		if (newPassword.length() < 6 || newPassword.length() > 15) {
			listener.onError("新密码由6～15位数字或字母组成");
			return;
		}

		// The key comes from SiteConfig, or from KeyUtils when that is empty; if KeyUtils throws,
		// the lookup goes on with the empty key.
		String signKey = SiteConfig.encryptKey;
		try {
			if (TextUtils.isEmpty(signKey)) {
				signKey = KeyUtils.getKey(BaseApplication.appContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String pwd = UserDao.getPassword(PageExtra.getUid(), signKey);
		// 有本地保存的原密码时才校验
		if (!TextUtils.isEmpty(pwd) && !oldPassword.equals(pwd)) {
			listener.onError("原密码输入错误");
			return;
		}
		if (oldPassword.equals(newPassword)) {
			listener.onError("新密码不能和原密码一致");
			return;
		}
		// Only the new password is passed on to the listener.
		listener.onSuccess(newPassword);

	}
}
