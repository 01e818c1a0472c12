/*
 * Sends a payment message request built from the region code, category id and course id, then
 * passes the outcome to the given Handler. A reply becomes a message with what 1 and the raw body;
 * any error sends an empty message with what 0.
 */
package com.obdera.medfy.phone.shopping.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.medfy.phone.shopping.network.RequestUtil;
import com.obdera.pay.CardPayTask;

/**
 * 发送支付消息
 */
public class PaymentSender implements CardPayTask.PaymentSdkListener {
    @Override
    public void sendPaymentMessage(Context context, final Handler handler, String eparchyCode, String categroyId, String coruseId) {
        final String url = RequestUtil.buildPaymentMessageUrl(eparchyCode, categroyId, coruseId, context);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Message.obtain reuses a pooled message. The body is passed through
                        // unparsed, even when empty, so the Handler decides what it means.
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = response;
                        handler.sendMessage(message);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(0);
            }
        }
        );
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }
}
