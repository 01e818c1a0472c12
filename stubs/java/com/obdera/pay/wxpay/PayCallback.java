package com.obdera.pay.wxpay;

/**
 * Plain stand-in for the WeChat pay SDK, which is not served: hears a payment start and end.
 */
public interface PayCallback {

    void onStart();

    void onFinish();
}
