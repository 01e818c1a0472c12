/*
 * Builds and runs a signed GET request for the details of one push message and turns the JSON
 * reply into a JpushDetail. The URL is not fixed at construction: getUrl joins two configured URL
 * parts and appends query parameters that buildParams creates on each call. parseNetworkResponse
 * accepts only a reply whose "code" is 1, and any other reply or failure becomes a VolleyError.
 * Volley then hands a successful result to deliverResponse, which passes it to the listener.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.jpush.model.JpushDetail;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.ScreenUtils;
import com.obdera.frame.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class JpushDetailRequest extends Request<JpushDetail> {
    private Context context;
    private Response.Listener<JpushDetail> listener;
    private String pushId;
    private Properties config;

    public JpushDetailRequest(Context context, String pushId,
            Response.ErrorListener errorListener,
            Response.Listener<JpushDetail> listener) {
        // The empty URL never reaches the network, because getUrl is overridden and builds the
        // real address from config.
        super(Method.GET, "", errorListener);
        this.context = context;
        this.pushId = pushId;
        this.listener = listener;
        // The properties are read once here and reused by every later getUrl call.
        config = ConfigManager.getInstance().getProperties();
    }

    @Override
    protected Response<JpushDetail> parseNetworkResponse(
            NetworkResponse response) {
        try {
            if (response != null) {
                // The charset comes from the response headers, so the body decodes in whatever
                // encoding the server declares.
                String json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                JSONObject jb = new JSONObject(json);
                if (jb != null) {
                    // A missing "code" reads as 0, so a reply without it falls through to the
                    // error branch.
                    int code = jb.optInt("code", 0);
                    String msg = jb.optString("msg", "");
                    if (code == 1) {
                        JpushDetail jd = new JpushDetail();
                        // If "msgDetail" is absent, a blank JpushDetail is still returned as a
                        // success.
                        JSONObject jbd = jb.optJSONObject("msgDetail");
                        if (jbd != null) {
                            jd.parseFrom(jbd);
                        }
                        return Response.success(jd,
                                HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        return Response.error(new VolleyError("code = " + code
                                + "   msg = " + msg));
                    }
                }
            }
            // Reached only when response is null, since the JSONObject constructor either returns
            // an object or throws.
            return Response
                    .error(new VolleyError("response = null"));
        } catch (Exception e) {
            Log.e("test", e.toString());
            return Response.error(new VolleyError("JSON解析逻辑错误"));
        }
    }

    @Override
    protected void deliverResponse(JpushDetail detail) {
        deliverDetail(detail);
    }

    /**
     * A null listener drops the parsed detail without any notice.
     */
    protected void deliverDetail(JpushDetail detail) {
        if (listener != null) {
            listener.onResponse(detail);
        }
    }

    @Override
    public String getUrl() {
        String url = config.getProperty("jpushapi")
                + config.getProperty("JPUSH_MESSAGE_DETAIL");
        // Each call makes a fresh timestamp and signature, so two calls can give two different
        // URLs.
        url = StringUtils.appendParams(url, buildParams());
        return url;
    }

    /**
     * 构建请求参数
     */
    private Map<String, String> buildParams() {
        Map<String, String> map = new HashMap<String, String>();
        // platformSource is "7" on tablets and "1" otherwise.
        String from = "1";
        if (ScreenUtils.isTablet()) {
            from = "7";
            Log.i("test", "PlatformConstants.PAD="+from);
        }else{
            Log.i("test", "PlatformConstants.PHONE="+from);
        }
        String version = DeviceUtils2.getVersionName(context);
        String date = DateUtils.formatDate(new Date());
        // The signed string joins pushId, platform, version and time in that order, plus a fixed
        // suffix. These are the same values sent below, so the signature and the parameters must
        // be changed together.
        String pkey = SignUtils.sign(pushId + from + version + date
                + "YOUR_PKEY_SECRET");
        map.put("pkey", pkey);
        map.put("time", date);
        map.put("platformSource", from);
        map.put("version", version);
        map.put("pushID", pushId);
        return map;
    }
}
