package com.youth.banner.a;

/**
 * Small working replacement for the banner library's click listener, which is not served.
 */
public interface a_2 {

    /**
     * @param position the tapped page, counted from 1
     */
    void a(int position);
}
