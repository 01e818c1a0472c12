/*
 * Shows UserData records as list rows with a date, a body temperature and an optional mood icon.
 * getView reuses recycled rows through a ViewHolder kept in the view tag. It writes the
 * temperature with a ℃ suffix, or the prompt text 记录 when the temperature is empty. A mood number
 * from 1 to 6 selects one of six drawables.
 */
package com.obdera.medfy.phone.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.entity.UserData;
import com.obdera.medfy.phone.utils.NumberParser;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<UserData> records;
	/**
	 * Mood value n selects moodIcons[n - 1], so the array order fixes the mapping: mood 1 is the
	 * happy icon and mood 6 the cry icon.
	 */
	private Integer[] moodIcons = { R.drawable.nvren_mood_happy_icon, R.drawable.nvren_mood_quiet_icon, R.drawable.nvren_mood_excited_icon,
			R.drawable.nvren_mood_despondence_icon, R.drawable.nvren_mood_anger_icon, R.drawable.nvren_mood_cry_icon };

	public RecordAdapter(Context context, ArrayList<UserData> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.nvren_tem_listview_item, null);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.temView = (TextView) convertView.findViewById(R.id.tem);
			holder.moodView = (ImageView) convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserData userData = records.get(position);
		holder.dateView.setText(userData.getDate());
		// An empty temperature shows the prompt text in place of a value, so the row never shows a
		// bare ℃.
		holder.temView.setText(StringUtils.isNotEmpty(userData.getTem()) ? userData.getTem() + "℃" : "记录");
		if (StringUtils.isNotEmpty(userData.getMood())) {
			// Only a positive mood shows the icon. A mood of zero or below leaves it INVISIBLE.
			if (Integer.valueOf(userData.getMood()) > 0) {
				holder.moodView.setVisibility(View.VISIBLE);
				// The range check keeps the index within 0..5 for the six icons. For example, mood
				// 3 uses moodIcons[2].
				if (StringUtils.isNotEmpty(userData.getMood()) && NumberParser.isNumeric(userData.getMood())
						&& Integer.parseInt(userData.getMood()) > 0 && Integer.parseInt(userData.getMood()) <= moodIcons.length) {
					holder.moodView
							.setImageResource(StringUtils.isNotEmpty(userData.getMood()) ? moodIcons[Integer.parseInt(userData.getMood()) - 1] : 0);
				}
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so rows line up with or
				// without a mood.
				holder.moodView.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.moodView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView dateView;
		public TextView temView;
		public ImageView moodView;// 心情
	}

}
