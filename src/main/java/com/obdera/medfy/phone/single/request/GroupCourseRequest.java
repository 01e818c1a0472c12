/*
 * Fetches the course list of a group as a JSON object with a signed GET through Volley. The
 * constructor stores the ids and the listener. getUrl builds the full address each time it is
 * asked for, hashing the ids, version, time, token and a domain-chosen secret into pkey.
 * parseNetworkResponse decodes the body with the charset from the headers into a JSONObject, and
 * deliverResponse hands that object to the listener.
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
 * The URL is built in getUrl() on each call, so time, random and pkey are fresh every time.
 */
public class GroupCourseRequest extends Request {

    /**
     * uid is read once from PageExtra when the request is built; getUrl may replace it with "".
     */
    private String uid, version, courseId;

    private Response.Listener<JSONObject> listener;

    @Override
    protected void deliverResponse(Object response) {
        // The cast is unchecked because the class extends the raw Request, and a null object from
        // parseNetworkResponse is passed through as it is.
        notifyListener((JSONObject) response);
    }

    public GroupCourseRequest(String version, String courseId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The URL passed here is empty; getUrl() returns the one actually used.
        super(Request.Method.GET, "", errorListener);
        this.courseId = courseId;
        this.version = version;
        this.listener = listener;
        this.uid = PageExtra.getUid();
    }

    @Override
    public String getUrl() {
        String token = MedfyPreferences.getInstance().getToken();
        String ltime = MedfyPreferences.getInstance().getLongTime();
        String time = DateUtils.format(new Date());
        // The empty value is written back to the field, so later getUrl calls on this request also
        // sign and send "".
        if (!StringUtils.isNotNull(uid)) {
            uid = "";
        }
        // The parts are joined with no separators in this fixed order, and the "1" matches the
        // platformSource parameter. For example, courseId "42", an empty uid and version "3" give
        // "4213", followed by time, token and the secret. A null courseId or version becomes the
        // text "null".
        String key = courseId + uid + "1" + version + time + token + getSecretKey();
        // The token appears only inside this signature and is not sent as a parameter of its own.
        String pkey = SignUtils.sign(key);

        Map<String, String> map = new HashMap<String, String>();
        map.put("courseID", String.valueOf(courseId));
        map.put("ltime", ltime);
        map.put("pkey", pkey);
        map.put("platformSource", "1");
        map.put("time", time);
        map.put("uid", uid);
        map.put("version", version);
        // A fresh random value and time on every call mean that two getUrl calls on the same
        // request return different URLs.
        map.put("random", String.valueOf(new Random().nextLong()));
        // The "courseapi" base and the endpoint path property are joined directly, so any
        // separator must already be in the configured values.
        String url = StringUtils.buildUrl((ConfigManager.getInstance().getConfig().getProperty("courseapi") + ConfigManager.getInstance().getConfig().getProperty("GET_COURSE_LIST_OF_GROUP")), map);
        return url;
    }

    // 按邮箱域名选择签名用的密钥
    public static String getSecretKey() {
        // This default is kept when emailDomain matches none of the branches; the first branch
        // reads the key from stored preferences instead of using a literal.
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
        // The null check lets a caller pass no listener; the response is then dropped.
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
                // The bytes are decoded with the charset named in the response headers.
                jsonString = parseJson(new String(response.data, HttpHeaderParser.parseCharset(response.headers)));
            }
            // An unparseable body ends up as a null JSONObject on this path. Exceptions raised in
            // this block go through VolleyError instead.
            result = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            result = Response.error(new VolleyError(e));
        }
        return result;
    }

    /**
     * Logs the error and returns null on any parse failure, and parseNetworkResponse still wraps
     * that null as a success.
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
