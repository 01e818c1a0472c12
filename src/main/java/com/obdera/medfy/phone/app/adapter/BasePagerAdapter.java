/*
 * Base for view-pager adapters whose page count comes from a ListLoader built for the given
 * DataType. The constructor registers the adapter as the loader's callback. Both a finished load
 * and an error then call notifyDataSetChanged, and the pager re-reads getCount from the loader's
 * current size. Subclasses supply the page views.
 */
package com.obdera.medfy.phone.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.obdera.frame.data.LoadCallback;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.ListLoader;

/**
 * ViewPage基类
 */
public abstract class BasePagerAdapter<D> extends PagerAdapter implements
        LoadCallback {

    public BasePagerAdapter(DataType type) {
        loader = new ListLoader<D>(type);
        loader.setLoadCallback(this);
    }

    protected ListLoader<D> loader;

    @Override
    public void onSuccess() {
        notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable t) {
        notifyDataSetChanged();
    }

    public int getDataCount() {
        // Counts zero while no loader is set, so the pager shows no pages instead of failing.
        return loader == null ? 0 : loader.size();
    }

    @Override
    public int getCount() {
        return getDataCount();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
