/*
 * start gives the OrderDetailListener a callback that turns success into onOrderLoaded and failure
 * into onOrderLoadFailed. Both go to the OrderCallback set at the moment the result arrives. A
 * result that arrives with no listener set is dropped. Threading is left to the detail listener.
 */
package com.obdera.medfy.phone.shopping.task;

/**
 * 获取订单详情的任务：由 OrderDetailListener 取订单，结果交给 OrderCallback
 */
public class OrderTask {
    private final OrderDetailListener detailListener;
    private OrderCallback listener;

    public interface OrderDetailListener {
        void fetchDetail(OrderDetailCallback callback);
    }

    public interface OrderDetailCallback {
        void onSuccess(Object result);

        void onFailure(Object result);
    }

    public interface OrderCallback {
        void onOrderLoaded(Object entity);

        void onOrderLoadFailed(Object entity);
    }

    public OrderTask(OrderDetailListener detailListener) {
        this.detailListener = detailListener;
    }

    public void setListener(OrderCallback listener) {
        this.listener = listener;
    }

    public void start() {
        detailListener.fetchDetail(new OrderDetailCallback() {
            @Override
            public void onSuccess(Object result) {
                // The listener field is read on each result, so a listener set after start still
                // gets it.
                if (listener != null) {
                    listener.onOrderLoaded(result);
                }
            }

            @Override
            public void onFailure(Object result) {
                if (listener != null) {
                    listener.onOrderLoadFailed(result);
                }
            }
        });
    }
}
