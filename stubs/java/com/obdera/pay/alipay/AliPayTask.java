package com.obdera.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.obdera.pay.PaymentStandIn;

/**
 * Plain stand-in for the Alipay payment SDK, which is not served. The order is signed through
 * the project's own request first; the payment of the signed order is then answered by
 * PaymentStandIn, unpaid outside tests.
 */
public class AliPayTask {

    /** Has the project's server sign the order. */
    public interface AlipaySignListener {
        void requestSign(AlipaySignCallback callback);
    }

    public interface AlipaySignCallback {
        void onSuccess(String signBack);

        void onFailure();
    }

    public interface AliPayListener {
        void onPaySuccess();

        void onPayFailure();
    }

    private final AlipaySignListener signListener;
    private AliPayListener listener;

    public AliPayTask(Activity activity, AlipaySignListener signListener) {
        this.signListener = signListener;
    }

    public void setListener(AliPayListener listener) {
        this.listener = listener;
    }

    public void setPayListener(AliPayListener listener) {
        setListener(listener);
    }

    public void start() {
        signListener.requestSign(new AlipaySignCallback() {
            @Override
            public void onSuccess(String signBack) {
                finish(!TextUtils.isEmpty(signBack) && PaymentStandIn.isPaid());
            }

            @Override
            public void onFailure() {
                finish(false);
            }
        });
    }

    public void pay() {
        start();
    }

    private void finish(final boolean paid) {
        PaymentStandIn.answer(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (paid) {
                    listener.onPaySuccess();
                } else {
                    listener.onPayFailure();
                }
            }
        });
    }
}
