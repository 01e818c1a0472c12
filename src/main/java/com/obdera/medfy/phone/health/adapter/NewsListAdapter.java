/*
 * Binds a list of News to rows of a layout the caller picks, filling only the title text of the
 * view with id teseinfo_item_textview. Rows reuse a holder kept in the view's tag, and a layout
 * without that id shows no title because the cached field stays null. setNewsList swaps the list
 * reference without refreshing the view.
 */
package com.obdera.medfy.phone.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.entity.News;
import com.obdera.medfy.phone.health.service.HealthDBService;

import java.util.List;

/**
 * 文章的适配器
 * 
 */
public class NewsListAdapter extends BaseAdapter{
	private List<News> newsList;
	private LayoutInflater inflater;
	/**
	 * Layout resource inflated for each new row; it must contain teseinfo_item_textview for a
	 * title to appear.
	 */
	private int itemLayout;
	private Context context;
	private String category;
	private HealthDBService dbService;
	public NewsListAdapter(Context context, List<News> newsList,
			int itemLayout, String category) {
		this.inflater = LayoutInflater.from(context);
		this.newsList = newsList;
		this.itemLayout = itemLayout;
		this.context = context;
		this.category = category;
		dbService = new HealthDBService(context);
	}

	public void setNewsList(List<News> newsList) {
		this.newsList = newsList;
	}

	public int getCount() {
		return newsList.size();
	}

	public Object getItem(int position) {
		return getNewsAt(position);
	}

	public News getNewsAt(int position) {
		return newsList.get(position);
	}

	public long getItemId(int position) {
		// Returns the position while it is inside the list and 0 past its end, so no id is out of
		// range after the list shrinks.
		return position < newsList.size() ? position : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder newsViewHolder = null;
		if (convertView == null) {
			newsViewHolder = new NewsViewHolder();
			// Inflated with a null parent, so no layout params from the list are applied at
			// inflate time.
			convertView = inflater.inflate(itemLayout, null);
			newsViewHolder.titleView = (TextView) convertView
					.findViewById(R.id.teseinfo_item_textview);
			convertView.setTag(newsViewHolder);
		} else {
			newsViewHolder = (NewsViewHolder) convertView.getTag();
		}
		News n = newsList.get(position);
		if (newsViewHolder != null) {
			// The title view can be null when the chosen layout lacks that id; the row is then
			// returned without text.
			if (newsViewHolder.titleView != null) {
				newsViewHolder.titleView.setText(newsList.get(position)
						.getTitle());
			}
		}
		return convertView;
	}

	class NewsViewHolder {
		private TextView titleView;
	}

}
