/*
 * Uploads several stored records in one form POST and removes their local rows once the server
 * accepts them. upload() builds a signed parameter map from the UploadInfo and the values in
 * AnalysisSettings, queues it on the shared Volley queue, and passes the reply to handleResponse.
 * Codes 1 and -3 delete each guid in guids, pass the raw response to the callback registered for
 * the type, and send 1001 to the handler. Code -6 fetches a new token and calls upload() again,
 * while other codes and network errors send 1003.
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
 * 批量数据上传 拼字符串上传
 *
 */
public class BatchUploadTask {
	private UploadInfo info;
	private Handler handler;
	/**
	 * Local record guids that are deleted after an accepted reply; the server receives the batch
	 * through info.getData(), not through this array.
	 */
	private String[] guids;
	/**
	 * Counts -6 replies for this task; it is reset only after an accepted reply.
	 */
	private int retryCount = 0;
	public BatchUploadTask(Handler handler,String[] guids,UploadInfo info) {
		this.info = info;
		this.handler = handler;
		this.guids = guids;
	}


	public void upload() {
		String url = DataConfig.learnAppUrl + "mapi/classroom/versionm/record/saveBatchMessageB";// 提交在线数据到服务器操作
		Listener<String> reqListener = new Listener<String>() {

			@Override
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

		FormStringRequest request = new FormStringRequest(Method.POST, url,
				reqListener, errorListener);
		try {
			Map<String, String> params = request.getParams();
			String time = DateUtils.format(new Date());
			String type = info.getType();
			String platformSource = AnalysisSettings.getInstance().getPlatformSource();
			String signSalt = AnalysisSettings.getInstance().getSignSalt();

			String version = AnalysisSettings.getInstance().getVersion();
			// The signed string is uid, platform source, version, time, type, platform sign and
			// token, in that order; unlike a single upload it contains no guid.
			String pkey = SignUtils.sign(info.getUid()+platformSource + version
					+ time + type +  DataConfig.getPlatformSign() + signSalt);

			// ltime and the token used as salt both come from AppPreferences, so a retry after a
			// token refresh signs with the new values.
			params.put("ltime", AnalysisSettings.getInstance().getLtime());
			params.put("guidList", info.getData());
			params.put("online", info.getOnline());
			params.put("pkey", pkey);
			params.put("platformSource", platformSource);
			params.put("time", time);
			params.put("type", info.getType());
			params.put("uid", info.getUid());
			params.put("userID", info.getUid());
			params.put("version", version);

			Logger2.info("UploadDataRequest", StringUtils.buildUrl(url, params));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	private void handleResponse(String response) {
		if (StringUtils.isNotNull(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				String code = obj.optString("code");
				if (code.equals("1") || code.equals("-3")) {
					
					if (guids.length > 0) {
						for (String guid : guids) {
							UploadRecordDao.deleteByGuid(guid);
						}
					}
					UploadResultHandler scUpload = DataManager.getInstance().getCallback(info.getType());
					if (scUpload != null) {
						scUpload.handleResult(response);
					}
					if(handler!=null){
						Message message = new Message();
						message.what = 1001;
						handler.sendMessage(message);
					}
					retryCount = 0;
				} else if (code.equals("-6")) {// token失效，重新获取
					// Incremented before the refresh: the first and second -6 replies lead to
					// retries, and the third makes retryCount 3, so 1003 is sent instead of a
					// fourth attempt.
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
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	
	
}
