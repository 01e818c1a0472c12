/*
 * Posts one log entry as a signed form to the management API's log-insert endpoint through Volley.
 * The constructor stores the context, log type and content. When the queue runs the request,
 * getUrl builds the address from the "manageapi" config property and getParams assembles the
 * signed form fields. parseNetworkResponse decodes the body with the charset from the response
 * headers, and deliverResponse passes the text to the success listener given at construction. A
 * decoding failure becomes a VolleyError, which Volley routes to the error listener.
 */
package com.obdera.frame.extra;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.analysis.util.AppInfo;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

public class LogUploadRequest extends Request<String> {

    private String logType;

    private String content;

    private Context context;

    private Response.Listener<String> listener;

    @Override
    protected void deliverResponse(String response) {
        deliverString(response);
    }

    /**
     * Volley's Request keeps only the error listener, so the success listener is stored here for
     * deliverString to call.
     */
    public LogUploadRequest(Context context, String logType, String content, Response.ErrorListener listener,
                            Response.Listener<String> handleResult) {
        // As a POST, getParams() becomes the form body. The URL argument is
        // empty because getUrl() is overridden below.
        super(Method.POST, "", listener);

        this.logType = logType;
        this.content = content;
        this.context = context;
        this.listener = handleResult;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        Response<String> result;

        try {
            // The charset comes from the response's Content-Type header; a null response gives an
            // empty string instead of decoding.
            parsed = response != null ? new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers)) : "";
            result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            result = Response.error(new VolleyError(e));
        }

        return result;
    }

    protected void deliverString(String response) {
        // With no success listener, the response text is silently dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }


    @Override
    public String getUrl() {
        return ConfigManager.getInstance().getProperties().getProperty("manageapi") + "/analysisApi/log/insertLog.shtm";
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The timestamp is read once, so the value that goes into the signature is the same one
        // sent as the "time" field.
        String timeString = DateUtils.getTimeString();
        Map<String, String> params = new HashMap<String, String>();
        String uuid = AppInfo.getDeviceId(context);
        String versionname = AppInfo.getVersionName(context);
        String appkey = AppInfo.getAppKey(context);
        // The signed text is device id, app key, log type and time joined in that order, plus a
        // fixed suffix; changing the order or any of these values changes pkey.
        String sign = uuid + appkey + logType + timeString + "YOUR_PKEY_SALT";
        params.put("pkey", SignUtils.sign(sign));
        // 设备唯一标识
        params.put("deviceid", uuid);
        // 版本
        params.put("versionname", versionname);
        // 应用唯一标识
        params.put("appkey", appkey);
        // 日志内容
        params.put("content", content);
        // 日志类型
        params.put("type", logType);
        // 时间
        params.put("time", timeString);
        return params;
    }

}
