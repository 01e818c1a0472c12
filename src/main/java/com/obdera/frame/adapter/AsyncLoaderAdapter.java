/*
 * Runs loadData on a background loader and, when the result arrives, hands it to computeCount to
 * get the item count and then refreshes the list. The loader is built in the constructor, and each
 * time it is started it forces a fresh load.
 */
package com.obdera.frame.adapter;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.widget.BaseAdapter;

/**
 * 可以异步地处理列表数据加载工作
 */
public abstract class AsyncLoaderAdapter<D> extends BaseAdapter {
	protected LoaderTask loader;
	protected int count = 0;
	protected Context context;

	public AsyncLoaderAdapter(Context _context) {
		context = _context;
		loader = new LoaderTask(context);
		// Reloads are throttled: after one load finishes, the next one is held back for at least
		// 2000 ms.
		loader.setUpdateThrottle(2 * 1000);
	}

	/**
	 * 在异步加载处理方法中加载数据，加载的数据再传给computeCount
	 */
	public abstract D loadData();

	/**
	 * 1.此时当前UI处于主线程
	 * 2.computeCount执行后（根据传入的数据计算count）
	 * 3.执行notifyDataSetChanged刷新列表数据
	 */
	public abstract int computeCount(Loader<D> loader, D data);

	private class LoaderTask extends AsyncTaskLoader<D> {

		public LoaderTask(Context context) {
			super(context);
		}

		@Override
		public D loadInBackground() {
			return loadData();
		}

		@Override
		public void deliverResult(D data) {
			count = computeCount(this, data);
			notifyDataSetChanged();
		}

		@Override
		protected void onStartLoading() {
			forceLoad();
		}
	}

}
