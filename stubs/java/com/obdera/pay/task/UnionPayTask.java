package com.obdera.pay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.obdera.pay.PaymentStandIn;

/**
 * Plain stand-in for the UnionPay payment SDK, which is not served. The transaction number
 * comes from the project's own request; the UnionPay plug-in that would take the payment is not
 * here, and its answer is PaymentStandIn's, unpaid outside tests. A payment answered paid is then
 * verified through the project's own status request, as verifyPayment does.
 */
public class UnionPayTask {

    /** The project's requests for a transaction number and for its payment status. */
    public interface TransactionListener {
        void requestTranNum(TransactionCallback callback);

        void queryPayStatus(TransactionCallback callback);
    }

    public interface TransactionCallback {
        void onSuccess(String tranNum);

        void onFailure();

        void onPaySuccess();

        void onPayFailure();
    }

    public interface UnionPayListener {
        /** The transaction number is there and the plug-in takes over. */
        void onProgressDone();

        void onPayFailed();

        void onOrderVerified();

        void onOrderVerifyFailed();
    }

    protected static final int PROGRESS_DONE = 0;
    protected static final int PAY_FAILED = 1;
    protected static final int VERIFIED = 2;
    protected static final int VERIFY_FAILED = 3;

    private final TransactionListener transactionListener;
    private UnionPayListener listener;

    private final TransactionCallback callback = new TransactionCallback() {
        @Override
        public void onSuccess(String tranNum) {
            if (TextUtils.isEmpty(tranNum)) {
                report(PAY_FAILED);
                return;
            }
            report(PROGRESS_DONE);
            if (PaymentStandIn.isPaid()) {
                verifyPayment();
            } else {
                report(PAY_FAILED);
            }
        }

        @Override
        public void onFailure() {
            report(PAY_FAILED);
        }

        @Override
        public void onPaySuccess() {
            report(VERIFIED);
        }

        @Override
        public void onPayFailure() {
            report(VERIFY_FAILED);
        }
    };

    public UnionPayTask(Activity activity, TransactionListener transactionListener) {
        this.transactionListener = transactionListener;
    }

    public void setListener(UnionPayListener listener) {
        this.listener = listener;
    }

    public void start() {
        transactionListener.requestTranNum(callback);
    }

    /** Asks the project's server whether the transaction is paid. */
    public void verifyPayment() {
        transactionListener.queryPayStatus(callback);
    }

    /** Tells the listener on the main thread. */
    protected void onResult(int result) {
        if (listener == null) {
            return;
        }
        switch (result) {
            case PROGRESS_DONE:
                listener.onProgressDone();
                break;
            case VERIFIED:
                listener.onOrderVerified();
                break;
            case VERIFY_FAILED:
                listener.onOrderVerifyFailed();
                break;
            default:
                listener.onPayFailed();
                break;
        }
    }

    private void report(final int result) {
        PaymentStandIn.answer(new Runnable() {
            @Override
            public void run() {
                onResult(result);
            }
        });
    }
}
