package com.obdera.pay;

import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for the payment providers (Alipay, UnionPay, WeChat pay, account balance and
 * study card), which are not served: every payment that they would take is answered unpaid.
 * Only a test may make them answer paid, by setting the flag from a class of its own in this
 * package; nothing in the app can.
 */
public final class PaymentStandIn {

    static boolean paid;

    private PaymentStandIn() {
    }

    /**
     * @return the providers' answer: false (unpaid) outside tests
     */
    public static boolean isPaid() {
        return paid;
    }

    /** Answers on the main thread, as the payment screens are also called from page scripts. */
    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
