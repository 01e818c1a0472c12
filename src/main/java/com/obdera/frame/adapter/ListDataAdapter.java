/*
 * Serves list rows straight from a DataSource and registers itself as that source's load callback,
 * so every success or error reported by the source calls notifyDataSetChanged. Subclasses supply a
 * holder factory and a bind step. getView reuses a holder found on the recycled view's tag, fills
 * it with the item at that position, and returns the holder's view.
 */
package com.obdera.frame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdera.frame.data.DataSource;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.extra.ItemHolder2;

/**
 * 可以自动重新加载的ListAdapter，比AsyncLoaderAdapter简洁
 */
public abstract class ListDataAdapter<D> extends BaseAdapter implements LoadCallback {
	protected Context context;
	protected DataSource<D> dataSource;

	public ListDataAdapter(Context _context, DataSource _dataSource) {
		dataSource = _dataSource;
		context = _context;
		// Registration happens in the constructor, so the data source must be non-null when the
		// adapter is built.
		register(this); // 自动注册
	}

	public void register(LoadCallback callback) {
		dataSource.addCallback(callback);
	}

	// 创建ItemHolder
	protected abstract ItemHolder2 createHolder();

	// 绑定数据到View
	protected abstract void bindView(ItemHolder2 h, D item);

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onSuccess() {
		notifyDataSetChanged();
	}

	@Override
	public void onError(Throwable t) {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 装载ItemHolder
		ItemHolder2 h;
		// A tag is reused only if it is an ItemHolder2; for any other recycled view a new holder
		// is created.
		if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof ItemHolder2)) {
			h = (ItemHolder2) convertView.getTag();
		} else {
			h = createHolder();
		}

		h.setIndexes(position, 0);
		D item = (D) getItem(position);
		h.setItem(item, null);
		bindView(h, item);

		return h.getView();
	}
}
