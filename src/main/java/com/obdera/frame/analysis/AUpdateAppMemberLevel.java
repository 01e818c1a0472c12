/*
 * Sends the member ID once, guarded by a preference flag. When AppPreferenceUtil.isUpdateLevel()
 * is true, the ID is present and the device is online, a REQUEST_MEMBERLEVEL request is posted.
 * Success clears the flag so later calls skip the upload, while a failed request leaves the flag
 * set and the next call tries again.
 */
package com.obdera.frame.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyErrorHelper;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.data.RequestTask;
import com.obdera.frame.extra.AppPreferenceUtil;
import com.obdera.frame.impl.Callback;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.request.RequestType;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;

/**
 * 提交联盟ID
 */
public class AUpdateAppMemberLevel {
	private Context context;

	public AUpdateAppMemberLevel(Context _context) {
		context = _context;
	}

	public void submit() {
		submitWithCallback(null);
	}

	public void submitWithCallback(final Callback<String> callback) {
		if (AppPreferenceUtil.isUpdateLevel()) {
			String memberId = DeviceUtils2.getMemberId(context);
			// Rejects null, empty, and the literal text "null" in any letter case, so none of
			// these is sent as an ID.
			if ((!TextUtils.isEmpty(memberId)) && !"null".equalsIgnoreCase(memberId)) {
				// 网络判断
				if (NetworkUtils.isConnected(context)) {
					RequestType reqType = RequestType.REQUEST_MEMBERLEVEL;
					RequestData.RequestBodyBuilder builder = new RequestData.RequestBodyBuilder();
					RequestData body = builder.setBody(memberId).build();
					reqType.requestData = body;
					// onStart is called only after the flag, ID and network checks all pass, so a
					// skipped upload produces no callback at all.
					if (null != callback) {
						callback.onStart();
					}
					final RequestTask<String> task = new RequestTask<String>(reqType);
					task.setLoadCallback(new LoadCallback() {

						@Override
						public void onError(Throwable t) {
							String error = VolleyErrorHelper.getMessage(t, context);
							Logger2.error("AUpdateAppMemberLevel", "提交联盟ID失败：" + error);
							if (null != callback) {
								callback.onError(error);
							}
						}

						@Override
						public void onSuccess() {
							String result = task.getResult();
							Logger2.info("AUpdateAppMemberLevel", "提交联盟ID成功：" + result);
							AppPreferenceUtil.setUpdateLevel(false);
							if (null != callback) {
								callback.onSuccess(result);
							}
						}
					});
					task.execute();
				}

			} else {
				Logger2.warn("AUpdateAppMemberLevel", "联盟ID为空！");
			}
		}
	}
}
