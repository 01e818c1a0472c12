/*
 * Reports a user registration to the analysis API as a signed form POST queued on the
 * application's Volley queue. register needs a Context and at least two arguments: the first is
 * sent as uid and used in the signature, the second is sent as memberid. The response or error is
 * only logged, and no callback exists.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormStringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;

import java.util.Date;
import java.util.Map;

public class AUserRegister {

	private final String insertUserPath = "/user/insertUser.shtm"; // 提交用户注册信息
	/**
	 * 上下文
	 */
	private Context context;

	public AUserRegister(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 用户注册
	 */
	public void register(String... registerparams) {
		// A null context or argument array returns at once. Fewer than two elements throws
		// ArrayIndexOutOfBoundsException, which the catch below logs.
		if (context == null || registerparams == null) {
			return;
		}
		try {
			if (context != null) {
				if (NetworkUtils.isConnected(context)) {
					FormStringRequest regStuInfoRequest;
					// The URL is the configured manageapi property followed by /analysisApi and
					// insertUserPath.
					String url = ConfigManager.getInstance().getProperties().getProperty("manageapi") + "/analysisApi" + insertUserPath;
					regStuInfoRequest = new FormStringRequest(url, new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							logSuccess((String) response);
						}

						public void logSuccess(String response) {
							Logger2.info("AUserRegister", "提交注册用户成功：" + response);
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Logger2.error("AUserRegister", "提交注册用户失败：" + volleyError.toString());
						}

					});
					// Parameters are written into the map returned by getParams(), so they must be added
					// before the request is queued.
					Map<String, String> params = regStuInfoRequest.getParams();
					String time = DateUtils.formatDateTime(new Date());
					params.put("time", time);
					String memberId = registerparams[0]; // 用户ID后台也叫uid
					String channelId = DeviceUtils2.getChannelId(context);
					String appKey = DeviceUtils2.getAppKey(context);
					params.put("appKey", appKey);
					params.put("uid", memberId);
					params.put("memberid", registerparams[1]);
					params.put("channelID", channelId);
					// The signature input joins uid, channel ID, app key and the formatted time
					// with a fixed suffix, in that order. The time signed here must be the same
					// value sent as the time parameter.
					String pKeyStr = memberId + channelId + appKey + time + "YOUR_PKEY_SALT";
					String pKey = SignUtils.sign(pKeyStr);
					params.put("pkey", pKey);
					BaseApplication.getInstance().addToRequestQueue(regStuInfoRequest, "AUserRegister");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.error("AUserRegister", "提交用户购课失败" + e.toString());
		}
	}

}
