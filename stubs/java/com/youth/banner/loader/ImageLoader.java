package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Small working replacement for the banner library's image loader, which is not served: the
 * banner hands each page's ImageView and path to displayImage.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
