package com.github.jdsjlzx.util;

import android.support.v7.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

/**
 * Small working replacement for the LRecyclerView library's list helper, which is not served.
 */
public class RecyclerViewUtils {

    /**
     * The holder's position in the list, less the header views added to its LRecyclerViewAdapter; the
     * refresh row before them still counts, so the wrapped adapter's first item gives 1.
     */
    public static int getAdapterPosition(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        return adapter instanceof LRecyclerViewAdapter ? position - ((LRecyclerViewAdapter) adapter).getHeaderCount() : position;
    }
}
