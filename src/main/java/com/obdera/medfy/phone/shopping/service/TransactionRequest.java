/*
 * Handles two steps of a payment against the server. requestTranNum gets a transaction number
 * using the account, password and token, and keeps the external id from the same reply in a field.
 * queryPayStatus later sends that external id with the account to ask whether the payment went
 * through. The two calls must run in that order on the same instance, or the status URL is built
 * with a null external id.
 */
package com.obdera.medfy.phone.shopping.service;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.shopping.network.RequestUtil;
import com.obdera.pay.task.UnionPayTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求交易号
 */
public class TransactionRequest implements UnionPayTask.TransactionListener {
    private Context context;
    private String account, token, password;
    /**
     * Set only by a requestTranNum reply with code "1". It is protected, so subclasses can read or
     * set it.
     */
    protected String externalId;

    public TransactionRequest(Context context, String account, String password, String token) {
        this.account = account;
        this.password = password;
        this.token = token;
        this.context = context;
    }

    @Override
    public void requestTranNum(final UnionPayTask.TransactionCallback callback) {
        final String url = RequestUtil.buildTranNumUrl(account, password, token, context);

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (StringUtils.isNotEmpty(response)) {
                            JSONObject json;
                            String tranNum = null;
                            try {
                                json = new JSONObject(response);
                                // code is trimmed before the comparison, so " 1 " also counts. A
                                // missing code throws and is reported as a failure.
                                final String code = json.getString("code").trim();
                                if ("1".equals(code)) {
                                    // optString falls back to an empty string, so a success reply
                                    // without tranNum passes "" to onSuccess.
                                    tranNum = json.optString("tranNum", "");
                                    externalId = json.optString("exterNalId", "");
                                } else if ("-9".equals(code)) {
                                    // Code -9 shows a long toast on the stored context. Like any
                                    // other code that is not "1", it then falls through to
                                    // onSuccess with tranNum still null.
                                    Toast.makeText(context, "登陆信息过期,请重新登陆!", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                callback.onFailure();
                                return;
                            }
                            callback.onSuccess(tranNum);
                        } else {
                            callback.onFailure();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        }
        );
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    public void queryPayStatus(final UnionPayTask.TransactionCallback callback) {
        // Uses the externalId stored by requestTranNum. GET is named explicitly, but it is also
        // the StringRequest default.
        final String url = RequestUtil.buildTranStatusUrl(account, externalId, context);
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject json;
                        try {
                            // A malformed body or a missing code throws JSONException here and is
                            // reported through onPayFailure, the same as any code other than "1".
                            json = new JSONObject(response);
                            final String code = json.getString("code");
                            if ("1".equals(code)) {
                                callback.onPaySuccess();
                            } else {
                                callback.onPayFailure();
                            }
                        } catch (JSONException e) {
                            callback.onPayFailure();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onPayFailure();
            }
        }
        );

        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }
}
