package com.github.jdsjlzx.b;

import android.support.v7.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.b;

/**
 * Small working replacement for the LRecyclerView library's list helper, which is not served.
 */
public class a_2 {

    /**
     * The holder's position in the list, less the header views added to its b adapter; the
     * refresh row before them still counts, so the wrapped adapter's first item gives 1.
     */
    public static int a(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        return adapter instanceof b ? position - ((b) adapter).getHeaderCount() : position;
    }
}
