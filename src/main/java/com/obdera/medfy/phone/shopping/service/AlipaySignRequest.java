/*
 * Asks the server to sign a payment order and reports the outcome to the pay task's callback. The
 * URL is built from the constructor's context, type, subject and sign. The request goes on the
 * application's shared Volley queue. The reply is reduced to a code and a signature before the
 * callback is chosen.
 */
package com.obdera.medfy.phone.shopping.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.medfy.phone.shopping.network.RequestUtil;
import com.obdera.pay.alipay.AliPayTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名请求实现类
 */
public class AlipaySignRequest implements AliPayTask.AlipaySignListener {
    private int type = 0;
    private String subject;
    private String sign;
    private Context context;

    public AlipaySignRequest(Context context, String sign, String subject, int type) {
        this.sign = sign;
        this.subject = subject;
        this.context = context;
        this.type = type;
    }

    @Override
    public void requestSign(AliPayTask.AlipaySignCallback callback) {
        final String url = RequestUtil.buildSignUrl(context, type, subject, 2, this.sign);
        Log.v("Alipay", url == null ? "" : url);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {
                        Log.v("Alipay", response == null ? "" : response);
                        // parseSignResponse returns an empty map for a null reply, so code is null
                        // there and the failure branch is taken.
                        Map<String, String> map = parseSignResponse(response);
                        final String code = map.get("code");
                        if ("1".equals(code)) {
                            final String signBack = map.get("signBack");
                            // signBack is only put in the map together with code "1", so the
                            // success path always has the server's value.
                            callback.onSuccess(signBack);
                        } else {
                            callback.onFailure();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors also end in onFailure, and no error details are passed
                // on.
                Log.v("Alipay", error == null ? "err" : error.toString());
                callback.onFailure();
            }
        }
        );
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * 解析获取签名的json
     *
     * @param response 响应JsonString
     */
    private Map<String, String> parseSignResponse(String response) {
        // Gives code "1" plus signBack, or code "0" when the server code differs, the JSON is
        // malformed or signBack is missing. A null reply gives an empty map. getString coerces
        // values to text, so {"code":1,"signBack":"x"} yields code "1" and signBack "x".
        Map<String, String> map = new HashMap<>();
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                if ("1".equals(json.getString("code"))) {
                    map.put("code", "1");
                    map.put("signBack", json.getString("signBack"));
                } else {
                    map.put("code", "0");
                }
            } catch (JSONException e) {
                map.put("code", "0");
            }
        }
        return map;
    }
}
