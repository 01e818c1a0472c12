package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnRefreshListener;

/**
 * Small working replacement for the LRecyclerView library's list, which is not served: a
 * RecyclerView that, once given a refresh listener, refreshes when it is pulled down at its top.
 * A refresh row, the first row of its LRecyclerViewAdapter, shows until refreshComplete(int) ends the refresh. Only the
 * members that the app calls.
 */
public class LRecyclerView extends RecyclerView {

    /** How far, in dp, the list must be pulled down at its top to refresh. */
    private static final int PULL_DISTANCE = 60;

    private final TextView refreshView;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    /** Where a touch began at the top of the list; -1 when it began elsewhere. */
    private float downY = -1;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshView = new TextView(context);
        refreshView.setGravity(Gravity.CENTER);
        int padding = dp(12);
        refreshView.setPadding(0, padding, 0, padding);
        refreshView.setText("正在刷新…");
        refreshView.setVisibility(GONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) adapter).setRefreshView(refreshView);
        }
        super.setAdapter(adapter);
    }

    /**
     * Ends a refresh and hides the refresh row.
     *
     * @param pageSize the number of items the refresh loaded
     */
    public void refreshComplete(int pageSize) {
        refreshing = false;
        refreshView.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && event.getY() - downY > dp(PULL_DISTANCE)) {
                    refresh();
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /** Whether the first row, the refresh row when it is an LRecyclerViewAdapter's list, shows at the top. */
    private boolean atTop() {
        View first = getChildAt(0);
        return first == null
                || (getChildAdapterPosition(first) == 0 && first.getTop() >= getPaddingTop());
    }

    private void refresh() {
        if (refreshListener == null || refreshing) {
            return;
        }
        refreshing = true;
        refreshView.setVisibility(VISIBLE);
        scrollToPosition(0);
        refreshListener.onRefresh();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
