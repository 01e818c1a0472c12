/*
 * Uploads a log file in two steps and then reports the outcome. On a background thread,
 * doInBackground takes the file path as its first argument, builds a signed URL for the
 * "manageapi" upload endpoint and uploads the file through HttpUtils along with form fields. On
 * the UI thread, onPostExecute parses the JSON reply. When "code" is "1" and "result" is not
 * empty, that text is sent again as a type "2" log through LogUploadRequest on the application's
 * Volley queue. Every other outcome, including JSON and Volley errors, sends message 101 to the
 * handler; a successful log post sends 11111.
 */
package com.obdera.frame.extra;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadTask extends AsyncTask<String, Integer, String> {

	private String uploadName;
	private String filePath;
	private Context context;
	/** 消息处理 */
	private Handler handler;

    public LogUploadTask(Context context, String uploadName, Handler handler) {
		super();
		this.uploadName = uploadName;
        this.context = context;
        this.handler = handler;
	}
	@Override
	protected String doInBackground(String... params) {
		return requestUploadUrl(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		handleResponse(result);
	}


	protected String requestUploadUrl(String... params) {
		// Only params[0] is read; calling execute() with no arguments throws
		// ArrayIndexOutOfBoundsException here.
		filePath = params[0];
		String reqUrl = ConfigManager.getInstance().getProperties().getProperty("manageapi") + "/analysisApi/upload/getUploadFile.shtm";
		String timeString = DateUtils.getTimeString();
		Map<String, String> map = new HashMap<String, String>();
		// 日志来源
		map.put("origin", "YXFJ");

		// 当前时间
		map.put("time", timeString);

		// securecode signs salt followed by time with a length argument of 16, while pkey below
		// signs time followed by salt; the two orders differ.
		map.put("securecode",
				SignUtils.sign("YOUR_SECURE_CODE_SALT" + timeString,
						16));
		// 完整URL
		String fullUrl = reqUrl + "?pkey="
				+ SignUtils.sign(timeString + "YOUR_PKEY_SALT");

		// 上传操作时间
		// 转码需要替换 空格 为 "%20"
		String utcTime = timeString.replace(" ", "%20");
		// The time is appended to the query string by hand, with no URL encoder, so only its
		// spaces are escaped, as %20.
		fullUrl = fullUrl + "&time=" + utcTime;

		// 开始上传
		String result = HttpUtils
				.uploadFile(fullUrl, map, uploadName, filePath);
		return result;
	}

	/** 处理上传返回结果 */
	protected void handleResponse(String result) {
		super.onPostExecute(result);
		try {
			// A reply that is not valid JSON throws JSONException, which is caught below and
			// reported as 101.
			JSONObject json = new JSONObject(result);
			String code = json.optString("code");
			// trim() lets a code with surrounding whitespace still match "1".
			if (code != null && "1".equals(code.trim())) {
				// 返回code为1
				if (json.has("result")) {
					String logContent = json.getString("result");
					if (!TextUtils.isEmpty(logContent)) {
                        uploadLog(logContent);
					} else {
                        handler.sendEmptyMessage(101);
					}
				} else {
                    handler.sendEmptyMessage(101);
				}
			} else {
                handler.sendEmptyMessage(101);
				Logger2.logError("upload log error", "upload log error");
			}
		} catch (JSONException e) {
            handler.sendEmptyMessage(101);
			e.printStackTrace();
		}
	}

	private void uploadLog(String result) {
		// The "result" text from the upload reply becomes the content of a log entry of type "2".
		LogUploadRequest request =  new LogUploadRequest(context, "2", result,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.sendEmptyMessage(101);
                    }
                }, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleResult(response);
            }

            public void handleResult(String response) {
                Logger2.logInfo("request", response);
                handler.sendEmptyMessage(11111);
            }
        });

        // The request runs asynchronously; Volley calls its listeners on the main thread.
        BaseApplication.getInstance().addToRequestQueue(request);

    }
}
