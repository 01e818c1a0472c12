/*
 * Builds and runs a signed GET request for a page of push messages for one user, and delivers the
 * whole JSON reply. The URL is built on each getUrl call from two configured parts plus the
 * parameters from buildParams, which include the row range and an optional push id.
 * parseNetworkResponse passes through only a reply whose "code" is 1, and every other case becomes
 * a VolleyError. The listener receives the full JSONObject, so the caller reads the list fields
 * itself.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class JpushListRequest extends Request<JSONObject> {
    private Context context;
    private Response.Listener<JSONObject> listener;
    private String pushId;
    private String userId;
    private int fromRow;
    private int toRow;
    private Properties config;

    public JpushListRequest(Context context, String userId, String pushId,
            int fromRow, int toRow, Response.ErrorListener errorListener,
            Response.Listener<JSONObject> listener) {
        // The URL given here is a placeholder, because getUrl supplies the real one each time
        // Volley asks for it.
        super(Method.GET, "", errorListener);
        this.context = context;
        this.userId = userId;
        this.pushId = pushId;
        this.fromRow = fromRow;
        this.toRow = toRow;
        this.listener = listener;
        config = ConfigManager.getInstance().getProperties();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            if (response != null) {
                String json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                JSONObject jb = new JSONObject(json);
                if (jb != null) {
                    // A missing "code" defaults to 0, which counts as failure.
                    int code = jb.optInt("code", 0);
                    String msg = jb.optString("msg", "");
                    if (code == 1) {
                        // The whole reply object is delivered, not just a list inside it, so the
                        // caller must pick out the rows.
                        return Response.success(jb,
                                HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        return Response.error(new VolleyError("code = " + code
                                + "   msg = " + msg));
                    }
                }
            }
            // Only a null response reaches this line, since new JSONObject never yields null.
            return Response.error(new VolleyError("response = null"));
        } catch (Exception e) {
            // Any parse or decoding exception is turned into the same generic error.
            return Response.error(new VolleyError("JSON解析逻辑错误"));
        }
    }

    @Override
    protected void deliverResponse(JSONObject json) {
        deliverJson(json);
    }

    protected void deliverJson(JSONObject json) {
        if (listener != null) {
            listener.onResponse(json);
        }
    }

    @Override
    public String getUrl() {
        // A missing property becomes the text "null" when concatenated, rather than causing an
        // error.
        String url = config.getProperty("jpushapi");
        url += config.getProperty("JPUSH_MESSAGE_LIST");
        url = StringUtils.appendParams(url, buildParams());
        return url;
    }

    /**
     * 构建请求参数
     */
    private Map<String, String> buildParams() {
        Map<String, String> map = new HashMap<String, String>();
        String version = DeviceUtils2.getVersionName(context);
        String date = DateUtils.formatDate(new Date());
        String appKey = config.getProperty("appkey");
        // This request always sends platformSource "1" and does not check for a tablet.
        String from = "1";
        // Only userId, appKey, platform, version and time are signed, so pushID, fromRow and toRow
        // can change without changing pkey.
        String pkey = SignUtils.sign(userId + appKey + from + version + date
                + "YOUR_PKEY_SECRET");
        map.put("pkey", pkey);
        map.put("userID", userId);
        // pushID is sent only when one was given, and a null pushId sends the plain list query.
        if (pushId != null) {
            map.put("pushID", pushId);
        }
        // The rows go out as decimal text, for example fromRow 0 and toRow 19 become "0" and "19".
        map.put("fromRow", String.valueOf(fromRow));
        map.put("toRow", String.valueOf(toRow));
        map.put("appKey", appKey);
        map.put("time", date);
        map.put("platformSource", from);
        map.put("version", version);
        return map;
    }
}
