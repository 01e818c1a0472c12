package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Small working replacement for the banner library's constants, which is not served: the page
 * transitions that Banner.a(ViewPager.PageTransformer) takes.
 */
public class b_2 {

    /** The plain slide: pages move side by side, unchanged. */
    public static final ViewPager.PageTransformer g = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
        }
    };
}
