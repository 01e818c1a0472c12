/*
 * Grid adapter over the forum list of the channel picker, one centred TextView cell per forum
 * title, built in code with top and bottom padding. The cell at the position passed as selected is
 * drawn in textcolor5 and every other cell in dark gray.
 */
package com.obdera.medfy.phone.faq.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.AnswerForum;

import java.util.ArrayList;

/**
 * The forums of the channel picker, one title a cell; the forum shown now is marked.
 */
public class ChannelGridAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<AnswerForum> channelList;
	/**
	 * Position in channelList of the forum shown now; with selected 2 the third cell is marked,
	 * and a value outside the list marks none.
	 */
	private final int selected;

	public ChannelGridAdapter(Context context, ArrayList<AnswerForum> channelList, int selected) {
		this.context = context;
		this.channelList = channelList;
		this.selected = selected;
	}

	public ArrayList<AnswerForum> getChannelList() {
		return channelList;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public AnswerForum getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells come from this method and are already TextViews, so only a fresh cell
		// needs its gravity and padding set.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
			textView.setPadding(0, padding, 0, padding);
		}
		textView.setText(getItem(position).getForumtitle());
		textView.setTextColor(context.getResources().getColor(
				position == selected ? R.color.textcolor5 : R.color.dark_gray));
		return textView;
	}
}
