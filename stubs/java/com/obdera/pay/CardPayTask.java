package com.obdera.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * Plain stand-in for the study-card payment SDK, which is not served: the payment is answered
 * by PaymentStandIn, unpaid outside tests.
 */
public class CardPayTask {

    /** Sends the server the message of a card payment that the SDK has taken. */
    public interface PaymentSdkListener {
        void sendPaymentMessage(Context context, Handler handler, String eparchyCode,
                String categroyId, String coruseId);
    }

    public interface CardPayListener {
        /** The payment is made. */
        void initShakeUpload();

        void onPayFailed();
    }

    private CardPayListener listener;

    public CardPayTask(Activity activity, PaymentSdkListener sdkListener) {
    }

    public void setListener(CardPayListener listener) {
        this.listener = listener;
    }

    public void pay(String uid, String deviceToken) {
        final boolean paid = PaymentStandIn.isPaid();
        PaymentStandIn.answer(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (paid) {
                    listener.initShakeUpload();
                } else {
                    listener.onPayFailed();
                }
            }
        });
    }

    public void start(String uid, String userName) {
        pay(uid, null);
    }
}
