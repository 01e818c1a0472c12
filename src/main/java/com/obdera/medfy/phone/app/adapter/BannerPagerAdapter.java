/*
 * Shows a looping pager of banner images whose items come from the superclass's loader under
 * DataType.Banner. When loading succeeds or fails, inflatePages fills pageViews before the
 * superclass handler runs. getCount adds one extra page at each end. instantiateItem maps each
 * pager position back to a real item, loads its image and wires a click that opens BannerActivity.
 * Both instantiateItem and destroyItem use the pager position itself as the index into pageViews.
 */
package com.obdera.medfy.phone.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.ui.BannerActivity;
import com.obdera.medfy.phone.course.entity.BannerInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部滚动广告的的adapter
 *
 */
public class BannerPagerAdapter extends BasePagerAdapter<BannerInfo> {
    /**
     * context
     */
    private Context context;
    /**
     * 顶部滚动广告的页面view
     */
    private List<View> pageViews = new ArrayList<View>();

    /**
     * The banner placeholder drawable is shown while loading, for an empty URI and on failure.
     * Images are cached in memory and on disk, scaled exactly, and the view is reset before each
     * load.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;


    public BannerPagerAdapter(Context context) {
        super(DataType.Banner);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.course_img_banner)
                .showImageForEmptyUri(R.drawable.course_img_banner)
                .showImageOnFail(R.drawable.course_img_banner)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .resetViewBeforeLoading().build();
    }

    @Override
    public void onSuccess() {
        // The views are inflated before the superclass handler runs, so pageViews is already
        // filled when the superclass finishes its success handling.
        inflatePages();
        super.onSuccess();
    }

    /**
     * 首尾各多出一页,用于循环滑动
     */
    @Override
    public int getCount() {
        // With 3 banners the pager reports 5 pages: a copy of the last banner, the 3 real ones,
        // then a copy of the first. An empty source stays at 0, so no padding pages are shown.
        return super.getCount() == 0 ? 0 : super.getCount() + 2;
    }

    @Override
    public void onError(Throwable e) {
        // The error path inflates pages as well, so any positions the pager asks for still have
        // views behind them.
        inflatePages();
        super.onError(e);
    }

    private void inflatePages() {
        try {
            // This size is taken from the padded getCount(). With 3 banners getCount() is 5, so 7
            // views are inflated, and they are appended to pageViews without clearing it.
            int size = getCount() + 2;
            for (int i = 0; i < size; i++) {
                // inflate首页广告有关的view
                View view = View.inflate(context, R.layout.home_information_item, null);
                pageViews.add(view);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        boolean result = false;
        try {
            // Any exception from the superclass check is printed and reported as no match (false).
            result = super.isViewFromObject(view, object);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The view removed is the one stored at the same pager position in instantiateItem, so
        // both methods must keep indexing pageViews by position.
        try {
            ((ViewPager) container).removeView(pageViews.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View pageView = null;
        try {
            // This maps a padded position to a real item. With 3 banners, positions 0,1,2,3,4 map
            // to items 2,0,1,2,0. That makes the first and last pages copies of the opposite ends.
            int pos = position;
            if (position == 0) {
                pos = super.getCount() - 1;
            } else if (position == super.getCount() + 1) {
                pos = 0;
            } else {
                pos = position - 1;
            }

            // 获取广告的model,参见BannerInfo
            final BannerInfo info = loader.getItem(pos);
            // With no item, the view is not added to the container, but it is still returned by
            // the lines below.
            if (info != null) {
                String imgUrl = info.getImgUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    // 设置广告的image
                    try {
                        ImageView imageView = (ImageView) pageViews.get(position).findViewById(R.id.imageview);
                        imageLoader.displayImage(imgUrl, imageView, options, null);
                        // The click opens the link only when the network is up and the link is
                        // non-null, is not the text "null", is not empty and does not contain
                        // ".jpg".
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 判断如果有网络的情况下才去跳转
                                if (NetworkUtils.isNetworkAvailable(context) && info.getLinkUrl() != null && !"null".equals(info.getLinkUrl()) && !"".equals(info.getLinkUrl()) &&
                                        !info.getLinkUrl().contains(".jpg")) {
                                    Intent intent = new Intent(context, BannerActivity.class);
                                    Bundle bundle = new Bundle();
                                    // BannerActivity receives the link under the "url" key of the
                                    // extras bundle.
                                    bundle.putString("url", info.getLinkUrl());
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ((ViewPager) container).addView(pageViews.get(position));
            }
            pageView = pageViews.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, no page is returned for this position.
            pageView = null;
        }
        return pageView;
    }
}
