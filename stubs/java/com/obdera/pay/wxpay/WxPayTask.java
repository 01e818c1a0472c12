package com.obdera.pay.wxpay;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.pay.PaymentStandIn;

/**
 * Plain stand-in for the WeChat pay SDK, which is not served. There is no WeChat client here
 * to pay with: the payment is answered by PaymentStandIn, unpaid outside tests, and the answer
 * is broadcast as the WeChat pay result (action package + ".action.WXPayResult", boolean extra
 * "WXPayResult") that the order screens wait for.
 */
public class WxPayTask extends AsyncTask<String, Void, Boolean> {

    private final Context context;
    private final PayCallback callback;

    /**
     * @param appId the app's WeChat id
     */
    public WxPayTask(Context context, String appId, PayCallback callback) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * @param params the order request: url, signing key, user, amount, session token and what
     *               the page adds; the stand-in sends none of it
     */
    @Override
    protected Boolean doInBackground(String... params) {
        return PaymentStandIn.isPaid();
    }

    @Override
    protected void onPostExecute(Boolean paid) {
        if (callback != null) {
            callback.onFinish();
        }
        Intent result = new Intent(context.getPackageName() + ".action.WXPayResult");
        result.putExtra("WXPayResult", paid.booleanValue());
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
    }
}
