package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Small working replacement for the banner library's page transitions, which are not served:
 * those that Banner.setBannerAnimation takes. Here DepthPage is a plain slide.
 */
public class Transformer {

    /** The plain slide: pages move side by side, unchanged. */
    public static final ViewPager.PageTransformer DepthPage = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
        }
    };
}
