/*
 * Fetches subjects and courses for a course education id as a JSON object with a signed GET
 * through Volley. The constructor stores the id, version and listener. getUrl rebuilds the full
 * address on each call, hashing the id, uid, version, time, token and a secret chosen by email
 * domain into pkey. parseNetworkResponse decodes the body with the header charset into a
 * JSONObject, and deliverResponse gives it to the listener.
 */
package com.obdera.medfy.phone.single.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * The URL is built in getUrl() on each call, so every call carries a fresh time, random value and pkey.
 */
public class SubjectCourseRequest extends Request {

    /**
     * uid is taken from PageExtra once in the constructor; getUrl may overwrite it with "".
     */
    private String uid, version, courseEduId;

    private Response.Listener<JSONObject> listener;

    @Override
    protected void deliverResponse(Object response) {
        // The unchecked cast follows from the raw Request type, and a null from
        // parseNetworkResponse is passed on unchanged.
        notifyListener((JSONObject) response);
    }

    public SubjectCourseRequest(String version, String courseEduId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The URL passed here is empty; getUrl() supplies the real one.
        super(Request.Method.GET, "", errorListener);
        this.courseEduId = courseEduId;
        this.version = version;
        this.listener = listener;
        this.uid = PageExtra.getUid();
    }

    @Override
    public String getUrl() {
        String token = MedfyPreferences.getInstance().getToken();
        String ltime = MedfyPreferences.getInstance().getLongTime();
        String time = DateUtils.format(new Date());
        // Writing "" back to the field means every later getUrl call on this request signs and
        // sends an empty uid.
        if (!StringUtils.isNotNull(uid)) {
            uid = "";
        }
        // The order must stay id, uid, "1", version, time, token, secret, joined with no
        // separator; the "1" is the same value as platformSource. With id "7", uid "u" and version
        // "2", the key starts "7u12". A null id or version turns into "null".
        String key = courseEduId + uid + "1" + version + time + token
                + getSecretKey();
        // The token is part of the signature only and is not sent as a separate parameter.
        String pkey = SignUtils.sign(key);

        Map<String, String> map = new HashMap<String, String>();
        map.put("courseEduID", String.valueOf(courseEduId));
        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("time", time);
        map.put("uid", uid);
        map.put("version", version);
        // Together with the current time, this new random value makes each getUrl call return a
        // different URL, even for the same request object.
        map.put("random", String.valueOf(new Random().nextLong()));
        // The "courseapi" base is joined directly to the endpoint path property, so the configured
        // values must already carry any needed slash.
        String url = StringUtils.buildUrl((ConfigManager.getInstance().getConfig()
                        .getProperty("courseapi") + ConfigManager.getInstance().getConfig()
                        .getProperty("URL_GET_SUBJECT_AND_COURSE_BY_MAJORID")),
                map);
        return url;
    }

    // 按邮箱域名选择签名用的密钥
    public static String getSecretKey() {
        // The default key stays in use when no domain branch matches; the first branch takes the
        // key from stored preferences instead of a literal.
        String secretKey = "<SECRET_KEY_3>";
        if (BaseApplication.emailDomain == "@domain1.example") {
            secretKey = MedfyPreferences.getInstance().getPrivateKey();
        } else if (BaseApplication.emailDomain == "@domain2.example") {
            secretKey = "<SECRET_KEY_1>";
        } else if (BaseApplication.emailDomain == "@domain3.example") {
            secretKey = "<SECRET_KEY_2>";
        } else if (BaseApplication.emailDomain == "@domain4.example") {
            secretKey = "<SECRET_KEY_3>";
        } else if (BaseApplication.emailDomain == "@domain5.example") {
            secretKey = "<SECRET_KEY_4>";
        } else if (BaseApplication.emailDomain == "@domain6.example") {
            secretKey = "<SECRET_KEY_5>";
        } else if (BaseApplication.emailDomain == "@domain7.example") {
            secretKey = "<SECRET_KEY_6>";
        } else if (BaseApplication.emailDomain == "@domain8.example") {
            secretKey = "<SECRET_KEY_7>";
        } else if (BaseApplication.emailDomain == "@domain9.example") {
            secretKey = "<SECRET_KEY_8>";
        }
        return secretKey;
    }

    protected void notifyListener(JSONObject response) {
        // Without a listener the parsed object is ignored.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result = null;
        try {
            JSONObject jsonString = null;
            if (response != null) {
                // The body is decoded with the charset taken from the response headers.
                jsonString = parseJson(new String(response.data, HttpHeaderParser.parseCharset(response.headers)));
            }
            // A body that is not JSON gives a null JSONObject here, not an error. Only exceptions
            // thrown in this block take the VolleyError path.
            result = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            result = Response.error(new VolleyError(e));
        }
        return result;
    }

    /**
     * Returns null and logs on any parse error, and the caller still treats that as a successful
     * response.
     */
    private JSONObject parseJson(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

}
