package com.github.jdsjlzx.interfaces;

/**
 * Small working replacement for the LRecyclerView library's refresh listener, which is not
 * served: LRecyclerView calls onRefresh() when its list is pulled down at the top.
 */
public interface OnRefreshListener {

    void onRefresh();
}
