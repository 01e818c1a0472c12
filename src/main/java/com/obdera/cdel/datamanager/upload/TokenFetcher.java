/*
 * Requests a fresh token from the course API and stores it, then lets the caller react through
 * onTokenReceived. buildTokenUrl signs the platform source, app version name, current time, SSO
 * private key property and app key, and encodes the parameters into a GET URL. fetchToken queues
 * that request. On code 1 it decrypts paramValue, parses it as JSON, and saves token, longtime and
 * timeout to AppPreferences before the callback runs.
 */
package com.obdera.cdel.datamanager.upload;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.cdel.datamanager.store.AnalysisSettings;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.PasswordUtils;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.SignatureUtils;
import com.obdera.frame.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TokenFetcher {
    /**
     * Called only after all three values are stored; it is not called on a network error, a code
     * other than 1, or any parse or decryption failure.
     */
    public abstract void onTokenReceived();

    public String buildTokenUrl(Context context) {
        String platformSource = AnalysisSettings.getInstance().getPlatformSource();
        String time = DateUtils.format(new Date());
        // The version here comes from the installed package, not from AnalysisSettings as in the
        // upload tasks.
        String version = SignatureUtils.getPackageInfo(context).versionName;
        String appKey = DeviceUtils2.getAppKey(context);
        // The concatenation order fixes the signed string; the private key goes into the signature
        // input but is not sent as a parameter.
        String pkey = SignUtils.sign(platformSource + version + time
                + ConfigManager.getInstance().getProperties().getProperty("SSO_PRIVATE_KEY") + appKey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkey", pkey);
        params.put("platformSource", platformSource);
        params.put("version", version);
        params.put("time", time);
        params.put("appkey", appKey);
        return StringUtils.buildUrl(ConfigManager.getInstance().getProperties().getProperty("courseapi") + ConfigManager.getInstance().getProperties().getProperty("GET_TOKEN_API"), params);
    }

    public void fetchToken(Context context) {
        String url = buildTokenUrl(context);
        StringRequest req = new StringRequest(url, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleBody((String) obj);
            }

            public void handleBody(String response) {
                if (response != null) {
                    // 判断是否解析成功
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getString throws JSONException when code or paramValue is missing, which
                        // the catch below logs without calling back.
                        if ("1".equals(obj.getString("code"))) {// 代码为1，说明交易成功
                            String param = obj.getString("paramValue");
                            String value = PasswordUtils.decrypt(param);
                            JSONObject o = new JSONObject(value);
                            if (o != null) {
                                String token = o.getString("token");
                                String ltime = o.getString("longtime");
                                String timeout = o.getString("timeout");
                                AppPreferences.getInstance().setToken(token);
                                AppPreferences.getInstance().setLongTime(ltime);
                                AppPreferences.getInstance().setTokenTimeout(timeout);
                                onTokenReceived();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so a caller waiting on onTokenReceived gets no signal.
                Logger2.error("TOKEN_API_ERROR", error.toString());
            }
        });
        BaseApplication.getInstance().addToRequestQueue(req);
    }
}
