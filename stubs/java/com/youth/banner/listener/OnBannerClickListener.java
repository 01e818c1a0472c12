package com.youth.banner.listener;

/**
 * Small working replacement for the banner library's click listener, which is not served.
 */
public interface OnBannerClickListener {

    /**
     * @param position the tapped page, counted from 1
     */
    void OnBannerClick(int position);
}
