package com.obdera.pay.task;

import com.obdera.pay.PaymentStandIn;

/**
 * Plain stand-in for the account-balance payment SDK, which is not served. The payment is
 * answered by PaymentStandIn, unpaid outside tests; a payment answered paid is then checked
 * through the project's own status request.
 */
public class AccountPayTask {

    /** Asks the project's server whether the order is paid. */
    public interface PayStatusListener {
        void checkPay(PayStatusCallback callback);
    }

    public interface PayStatusCallback {
        void onSuccess();

        void onFailure();
    }

    public interface AccountPayListener {
        /** The order is paid. */
        void onOrderOpening();

        void onOrderOpenFailed();

        void onRetry();

        void onCancel();
    }

    private final PayStatusListener statusListener;
    private AccountPayListener listener;

    public AccountPayTask(PayStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setListener(AccountPayListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!PaymentStandIn.isPaid()) {
            finish(false);
            return;
        }
        statusListener.checkPay(new PayStatusCallback() {
            @Override
            public void onSuccess() {
                finish(true);
            }

            @Override
            public void onFailure() {
                finish(false);
            }
        });
    }

    /** Tells the listener on the main thread. */
    protected void onResult(boolean paid) {
        if (listener == null) {
            return;
        }
        if (paid) {
            listener.onOrderOpening();
        } else {
            listener.onOrderOpenFailed();
        }
    }

    private void finish(final boolean paid) {
        PaymentStandIn.answer(new Runnable() {
            @Override
            public void run() {
                onResult(paid);
            }
        });
    }
}
