/*
 * Connects a cart sync step to a result callback. start gives the CartSyncListener a wrapper,
 * which forwards success or failure to whatever TaskCallback is set when the result arrives. If no
 * callback is set, the result is dropped. The runner does no threading of its own; the listener
 * decides where the work and the result calls run.
 */
package com.obdera.medfy.phone.shopping.task;

/**
 * 同步购物车数据的任务：由 CartSyncListener 完成同步，结果交给 TaskCallback
 */
public class AsyncTaskRunner {
    private final CartSyncListener syncListener;
    private TaskCallback callback;

    public interface CartSyncListener {
        void syncCart(CartSyncCallback callback);
    }

    public interface CartSyncCallback {
        void onSuccess(Object result);

        void onFailure(Object result);
    }

    public interface TaskCallback {
        void onSuccess(Object result);

        void onFailure(Object result);
    }

    /**
     * The listener must not be null, since start calls it directly.
     */
    public AsyncTaskRunner(CartSyncListener syncListener) {
        this.syncListener = syncListener;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void start() {
        syncListener.syncCart(new CartSyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // The field is read at result time, so a callback set after start but before the
                // result still receives it.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Object result) {
                if (callback != null) {
                    callback.onFailure(result);
                }
            }
        });
    }
}
