package com.github.jdsjlzx.a;

/**
 * Small working replacement for the LRecyclerView library's refresh listener, which is not
 * served: LRecyclerView calls a() when its list is pulled down at the top.
 */
public interface g {

    void a();
}
