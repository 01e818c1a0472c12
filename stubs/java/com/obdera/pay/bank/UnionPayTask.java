package com.obdera.pay.bank;

import android.app.Activity;

/**
 * Plain stand-in for the UnionPay payment SDK, which is not served: the same task as
 * com.obdera.pay.task.UnionPayTask, telling a listener with the web order screen's names.
 */
public class UnionPayTask extends com.obdera.pay.task.UnionPayTask {

    public interface UnionPayListener {
        /** The transaction number is there and the plug-in takes over. */
        void onPayFinished();

        /** The payment failed or was not verified. */
        void onPayAborted();

        void onOrderConfirmed();
    }

    private UnionPayListener listener;

    public UnionPayTask(Activity activity, TransactionListener transactionListener) {
        super(activity, transactionListener);
    }

    public void setListener(UnionPayListener listener) {
        this.listener = listener;
    }

    public void checkPayResult() {
        verifyPayment();
    }

    @Override
    protected void onResult(int result) {
        if (listener == null) {
            return;
        }
        switch (result) {
            case PROGRESS_DONE:
                listener.onPayFinished();
                break;
            case VERIFIED:
                listener.onOrderConfirmed();
                break;
            default:
                listener.onPayAborted();
                break;
        }
    }
}
