/*
 * Asks the server whether one order has been paid and maps the JSON reply to the status callback.
 * Only a "code" of "1" counts as paid. An empty reply, a malformed one, a network error or any
 * other code all call onFailure.
 */
package com.obdera.medfy.phone.shopping.service;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.shopping.network.RequestUtil;
import com.obdera.pay.task.AccountPayTask;

import org.json.JSONObject;

/**
 * 支付结果查询请求实现类
 */
public class PayStatusChecker implements AccountPayTask.PayStatusListener {
    private String orderNo;
    private Context context;

    public PayStatusChecker(String orderNo, Context context) {
        this.orderNo = orderNo;
        this.context = context;
    }

    @Override
    public void checkPay(final AccountPayTask.PayStatusCallback callback) {
        String url = RequestUtil.buildPayStatusUrl(orderNo, context);
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The contains("code") check is a plain text test before parsing, so a
                        // body without that word goes straight to failure.
                        if (StringUtils.isNotEmpty(response) && response.contains("code")) {
                            try {
                                // getString also accepts a numeric value, so {"code":1} reads as
                                // "1". A missing key throws and is caught as a failure.
                                final String code = new JSONObject(response).getString("code");
                                if ("1".equals(code)) {
                                    callback.onSuccess();
                                } else {
                                    callback.onFailure();
                                }
                            } catch (Exception e) {
                                callback.onFailure();
                            }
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
        BaseApplication.getInstance().getRequestQueue().add(request);
    }
}
