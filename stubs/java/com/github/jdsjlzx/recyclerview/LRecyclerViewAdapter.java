package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the LRecyclerView library's adapter wrapper, which is not served:
 * it shows the refresh row of its LRecyclerView, then the header views added with addHeaderView(View), the
 * wrapped adapter's items, and the footer views added with addFooterView(View). Changes that the wrapped
 * adapter reports are passed on at the shifted positions.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_REFRESH = Integer.MIN_VALUE;
    /** Header n has type TYPE_HEADER + n, footer n TYPE_FOOTER + n. */
    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();
    private View refreshView;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + offset(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + offset(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + offset(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    @SuppressWarnings("unchecked")
    public LRecyclerViewAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(observer);
    }

    /** Adds a header view, below those already added. */
    public void addHeaderView(View header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    /** Adds a footer view, below those already added. */
    public void addFooterView(View footer) {
        footers.add(footer);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    void setRefreshView(View view) {
        refreshView = view;
        notifyItemChanged(0);
    }

    /** The refresh row and the headers come before the wrapped adapter's items. */
    private int offset() {
        return 1 + headers.size();
    }

    @Override
    public int getItemCount() {
        return offset() + inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_REFRESH;
        }
        if (position < offset()) {
            return TYPE_HEADER + position - 1;
        }
        int innerPosition = position - offset();
        if (innerPosition < inner.getItemCount()) {
            return inner.getItemViewType(innerPosition);
        }
        return TYPE_FOOTER + innerPosition - inner.getItemCount();
    }

    private boolean isOwnType(int viewType) {
        return viewType == TYPE_REFRESH
                || (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size())
                || (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isOwnType(viewType)) {
            // The row's view is put into this frame on bind, so a view moves to whichever
            // holder shows its row.
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int innerPosition = position - offset();
        if (innerPosition >= 0 && innerPosition < inner.getItemCount()) {
            inner.onBindViewHolder(holder, innerPosition);
            return;
        }
        View view;
        if (position == 0) {
            view = refreshView;
        } else if (innerPosition < 0) {
            view = headers.get(position - 1);
        } else {
            view = footers.get(innerPosition - inner.getItemCount());
        }
        FrameLayout frame = (FrameLayout) holder.itemView;
        if (view != null && view.getParent() != frame) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frame.removeAllViews();
            frame.addView(view);
        }
    }
}
