/*
 * Uploads one stored record with a signed form POST and deletes its local row when the server
 * accepts it. upload() reads the shared settings and the UploadInfo into the request parameters
 * and queues the request on the shared Volley queue. handleResponse decides the outcome from the
 * numeric reply code. A retry rebuilds the whole request, so the time, signature and token salt
 * are all recomputed. On acceptance, the callback registered for the record type receives the raw
 * response.
 */
package com.obdera.cdel.datamanager.upload;

import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormStringRequest;
import com.obdera.cdel.datamanager.DataManager;
import com.obdera.cdel.datamanager.UploadResultHandler;
import com.obdera.cdel.datamanager.config.DataConfig;
import com.obdera.cdel.datamanager.db.UploadRecordDao;
import com.obdera.cdel.datamanager.store.AnalysisSettings;
import com.obdera.cdel.datamanager.store.UploadInfo;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one record. It reports 1001 to the handler on success and 1003 on a network error or a
 * refused record. A -6 reply refreshes the token and retries.
 */
public class UploadDataTask{
	/**
	 * These codes are compared as ints after the reply is parsed; -3 is accepted like successCode
	 * but has no named constant.
	 */
	private final int successCode = 1;
	private final int tokenExpiredCode = -6;
	public UploadInfo info;
	public Handler handler;
	/**
	 * Counts token-expired replies for this task; the third makes the refresh callback send 1003
	 * rather than retry, and an accepted reply resets it.
	 */
	private int retryCount = 0;
	
	public UploadDataTask(UploadInfo info,Handler handler) {
		this.info = info;
		this.handler = handler;
	}

	/**
	 * 上传单条数据，type 为 cware 或 cwareNew 时附带对应的学习数据字段
	 */
	public void upload() {
		String url = DataConfig.learnAppUrl + "mapi/classroom/versionm/record/saveBatchMessage";
		Listener<String> reqListener = new Listener<String>() {
			public void onResponse(String response) {
				logAndHandle(response);
			}

			private void logAndHandle(String response) {
				Logger2.info("UploadDataRequest", response);
				handleResponse(response);
			}

		};
		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Logger2.info("UploadDataRequest", "error:" + arg0.toString());
				if (handler != null) {
					handler.sendEmptyMessage(1003);
				}
			}
		};
		FormStringRequest request = new FormStringRequest(Method.POST, url, reqListener,
				errorListener);

		try {
			Map<String, String> params = request.getParams();
			String time = DateUtils.format(new Date());
			String type = info.getType();
			String platformSource = AnalysisSettings.getInstance().getPlatformSource();
			String signSalt = AnalysisSettings.getInstance().getSignSalt();

			String version = AnalysisSettings.getInstance().getVersion();
			// The signed string is uid, platform source, version, time, type, guid, platform sign
			// and token, in that order, so changing any of these values alters pkey.
			String pkey = SignUtils.sign(info.getUid()+platformSource + version
					+ time + type + info.getGuid() + DataConfig.getPlatformSign() + signSalt);

			params.put("appkey", AnalysisSettings.getInstance().getAppkey());

			params.put("guid", info.getGuid());
			params.put("ltime", AnalysisSettings.getInstance().getLtime());
			params.put("online", info.getOnline());
			params.put("platformSource", platformSource);
			params.put("pkey", pkey);
			params.put("uid", info.getUid());
			params.put("userID", info.getUid());
			params.put("version", version);
			params.put("time", time);
			params.put("type", type);
			// Types other than these two send no data field at all.
			if(type.equals("cware")){
				params.put("studyKcjyTime", info.getData());
			}else if(type.equals("cwareNew")){
				params.put("studyVideoJson", info.getData());
			}
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	private void handleResponse(String response) {
		if (StringUtils.isNotNull(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				// optString yields an empty string when code is absent, and parseInt then throws
				// NumberFormatException, which is caught below, so the handler gets no message.
				int code = Integer.parseInt(obj.optString("code"));
				// Codes other than 1, -3 and -6 send 1003 to the handler, and the record stays
				// stored.
				if (code!= successCode && code != -3) {
					if(code == tokenExpiredCode){
						retryCount++;
						new TokenFetcher() {
							@Override
							public void onTokenReceived() {
								if (retryCount < 3) {
									upload();
								} else if (handler != null) {
									handler.sendEmptyMessage(1003);
								}
							}
						}.fetchToken(BaseApplication.appContext);
					} else if (handler != null) {
						handler.sendEmptyMessage(1003);
					}
				} else {
					// The stored row is deleted before the type callback and the 1001 message, so
					// both see the record already removed.
					UploadInfo newInfo = info;
					UploadRecordDao.deleteByGuid(newInfo.getGuid());
					UploadResultHandler scUpload = DataManager.getInstance().getCallback(newInfo.getType());
					if (scUpload != null) {
						scUpload.handleResult(response);
					}
					if (handler != null) {
						Message message = new Message();
						message.what = 1001;
						handler.sendMessage(message);
					}
					retryCount = 0;
				}
				

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}


}
