/*
 * Shows recommended apps from a DataSource built for REQUEST_RECOMMEND, with each row holding a
 * name and an icon. bindView renders the item's type string as HTML for the name and loads its md5
 * string as the icon URL through the shared ImageLoader, falling back to a fixed drawable. A
 * shared listener fades in each loaded image only the first time its URL is shown.
 */
package com.obdera.medfy.phone.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.frame.adapter.ListDataAdapter;
import com.obdera.frame.data.DataSource;
import com.obdera.frame.extra.ItemHolder2;
import com.obdera.frame.model.FrameInfo;
import com.obdera.frame.request.RequestType;
import com.obdera.medfy.phone.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RecommendAdapter extends ListDataAdapter<FrameInfo> {
    private DisplayImageOptions options;

    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener;

    public RecommendAdapter(Context context) {
        super(context, new DataSource<FrameInfo>(RequestType.REQUEST_RECOMMEND));
        // Loading and failure both show the recommend_app1 drawable, and loaded images are cached
        // in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.recommend_app1)
                .showImageOnFail(R.drawable.recommend_app1).cacheInMemory().cacheOnDisc().build();
        // A single listener is shared by all rows. Its record of shown URLs is static, so it also
        // covers other adapter instances.
        imageLoadListener = new ImageLoadListener();
    }

    @Override
    protected ItemHolder2 createHolder() {
        return new AppViewHolder();
    }

    @Override
    protected void bindView(ItemHolder2 holder, FrameInfo object) {
        AppViewHolder appHolder = (AppViewHolder) holder;
        if (object != null) {
            appHolder.appName.setText(Html.fromHtml(object.getType()));
            String imgUrl = object.getMd5();
            // An empty URL sets the placeholder directly. Without it, a recycled row would keep
            // the icon from its previous item.
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.getInstance().displayImage(imgUrl, appHolder.appIcon, options, imageLoadListener);
            }else{
                appHolder.appIcon.setImageResource(R.drawable.recommend_app1);
            }
        }
    }

    class AppViewHolder extends ItemHolder2<Object, Object> {

        /**
         * Java runs these field initializers after the super(...) call in the constructor, so they
         * read view only once the superclass constructor has finished.
         */
        TextView appName = (TextView) view.findViewById(R.id.app_name);
        ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);// app图标

        public AppViewHolder() {
            super(View.inflate(context, R.layout.list_item, null));
        }
    }

    /**
     * 显示图片的动画，在设置时，用在imageload内。
     */
    private static class ImageLoadListener extends SimpleImageLoadingListener {

        /**
         * A synchronized list, because image-loader callbacks may arrive on other threads. It only
         * grows, with one entry for each new URL.
         */
        static final List<String> shownUrls = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            if (arg2 != null) {
                ImageView imageView = (ImageView) arg1;
                // A URL that has already been shown gets no fade, so scrolling back to a row
                // displays its icon without the animation again.
                boolean firstDisplay = !shownUrls.contains(arg0);
                if (firstDisplay) {
                    // The fade lasts 1000 ms, and the URL is recorded only after a non-null bitmap
                    // has been shown.
                    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 1000);
                    shownUrls.add(arg0);
                }
            }
        }
    }
}
