/*
 * Sends profile edits to the server and turns the reply into a result for the caller. modify
 * checks the network, builds a RequestData through buildRequest, and calls updateUser. updateUser
 * puts that request on the shared DataType.Modify_UserData value and starts an ItemLoader, which
 * reports back through LoadCallback. A reply whose code is "1" becomes a ModifyResult that holds
 * the request key and the caller's original values. Any other reply passes the server message to
 * onError.
 */
package com.obdera.medfy.phone.personal.util;

import android.content.Context;

import com.obdera.frame.impl.Callback;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.ItemLoader;
import com.obdera.medfy.phone.personal.entity.UserInfo2;

import java.util.Map;

/**
 * 个人资料修改辅助类
 */
public abstract class UserUpdater {

	/**
	 * 使用api更新用户信息
	 * 
	 * @param requestData
	 * @param callback
	 */
	public static void updateUser(RequestData requestData,
			final Callback<Map<String, String>> callback) {
		// 空值数据
		if ((requestData == null
				|| requestData.getBody() == null
				|| !(requestData.getBody() instanceof UserInfo2))
				&& callback != null) {
			// This check runs only with a callback; with a null callback, invalid data still goes
			// to the loader.
			callback.onError("参数错误");
			return;

		}

		// 修改服务器数据
		if (callback != null) {
			callback.onStart();
		}
		final DataType dataType = DataType.Modify_UserData;
		// The request sits on one shared DataType value, so it holds whichever request was set
		// last.
		dataType.requestData = requestData;
		final ItemLoader loader = new ItemLoader<DataType>(dataType);
		loader.setLoadCallback(new LoadCallback() {

			@Override
			public void onError(Throwable t) {
				if (callback != null) {
					callback.onError("修改失败");
				}
			}

			@Override
			public void onSuccess() {
				@SuppressWarnings("unchecked")
				Map<String, String> result = (Map<String, String>) loader.getResult();
				if (callback != null) {
					callback.onSuccess(result);
				}
			}
		});
		loader.start();
	}

	/**
	 * 修改后的结果
	 * 
	 * 
	 */
	public static class ModifyResult {
		public String key = "";
		public String[] values;
	}

	/**
	 * 构建RequestData
	 * 
	 * @param type
	 * @param params
	 * @return
	 */
	public static RequestData buildRequest(int type, String[] params) {
		UserInfo2 userInfo = new UserInfo2();
		String key = "";
		// params[0] is read for every type, so an empty array throws before the switch.
		String param = params[0];
		switch (type) {
		case 12:
			key = "email";
			userInfo.setEmail(param);
			break;
		case 13:
			key = "fullName";
			userInfo.setFullName(param);
			break;
		case 14:
			key = "nickName";
			userInfo.setNickName(param);
			break;
		case 15:
			key = "mobilePhone";
			userInfo.setMobilePhone(param);
			break;
		case 16:
			key = "sign";
			userInfo.setSign(param);
			break;
		// Password changes leave the key as "".
		case 17:
			// 修改密码
			userInfo.setOldPassword(params[0]);
			userInfo.setNewPassword(params[1]);
			break;
		case 18:
			key = "sex";
			userInfo.setSex(param);
			break;
		case 19:
			// 修改省市
			userInfo.setProvince(params[0]);
			userInfo.setCity(params[1]);
			key = "address";
			break;
		case 20:
			key = "birthday";
			userInfo.setBirthday(param);
			break;
		}

		// An unlisted type yields an empty UserInfo2 under key "".
		return new RequestData.RequestBodyBuilder().setKey(key).setBody(userInfo).build();
	}

	/**
	 * 修改个人信息
	 * 
	 * @param context
	 * @param type
	 * @param params
	 * @param callback
	 */

	public static void modify(Context context, final int type,
			final String[] params, final Callback<ModifyResult> callback) {
		// callback must not be null here, because it is called without a check.
		if (!NetworkUtils.isConnected(context)) {
			callback.onError("请连接网络");
			return;
		}
		final RequestData request = buildRequest(type, params);

		updateUser(request, new Callback<Map<String, String>>() {

			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onError(String error) {
				callback.onError(error);
			}

			@Override
			public void onSuccess(Map<String, String> result) {
				String code = result.get("code");
				String message = result.get("msg");
				// A missing "msg" makes onError receive null.
				if ("1".equals(code)) {
					ModifyResult modify = new ModifyResult();
					modify.key = request.getKey();
					// values refers to the caller's own array, not a copy.
					modify.values = params;
					callback.onSuccess(modify);
				} else {
					callback.onError(message);
				}
			}
		});
	}

}
