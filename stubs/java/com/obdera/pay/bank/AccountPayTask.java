package com.obdera.pay.bank;

/**
 * Plain stand-in for the account-balance payment SDK, which is not served: the same task as
 * com.obdera.pay.task.AccountPayTask, telling a listener with the web order screen's names.
 */
public class AccountPayTask extends com.obdera.pay.task.AccountPayTask {

    public interface AccountPayListener {
        /** The order is paid. */
        void showErrorState();

        void loadPage();

        void reloadOrderPage();

        void onPayFinished();
    }

    private AccountPayListener listener;

    public AccountPayTask(PayStatusListener statusListener) {
        super(statusListener);
    }

    public void setListener(AccountPayListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onResult(boolean paid) {
        if (listener == null) {
            return;
        }
        if (paid) {
            listener.showErrorState();
        } else {
            listener.loadPage();
        }
    }
}
