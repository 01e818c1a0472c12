/*
 * Renders the player's playlist, where entries are String section titles or CwareVideo items,
 * reusing rows through PlayerViewHolder. A title row shows its text in black with the video part
 * hidden; a video row shows its name in the theme color when it sits at selectedPosition and black
 * otherwise. The disabled color then wins when the page isn't bought and the video's buy flag is
 * "0". setSelectedPosition redraws the list right away.
 */
package com.obdera.medfy.phone.course.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.config.ThemeColors;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.course.entity.CwareVideo;

import java.util.List;

/**
 * 播放页面视频列表逻辑Adapter类。
 * 
 */
public class PlayerVideoListAdapter extends BaseAdapter {
	/**
	 * Set once from the list size when the adapter is built; getCount reads the list itself.
	 */
	private int count = 0;
	private int blackColor;
	private int selectedColor;
	private int disabledColor;
	/**
	 * -1 means no video row is highlighted.
	 */
	private int selectedPosition = -1;

	private List items;
	private LayoutInflater inflater;
	private Activity activity;

	public PlayerVideoListAdapter(Activity activity, List items) {
		this.items = items;
		this.inflater = activity.getLayoutInflater();
		this.count = items.size();

		this.blackColor = activity.getResources().getColor(R.color.black);
		// The theme color is copied as an int when the adapter is built, so later theme changes
		// don't reach it.
		this.selectedColor = ThemeColors.themeColor;
		this.disabledColor = activity.getResources().getColor(R.color.main_videolist_no);
		this.activity = activity;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list counts as empty here, but the constructor has already called size on it.
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	public long getItemId(int position) {
		return position < items.size() ? position : 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		PlayerViewHolder holder = null;
		if (convertView == null) {
			holder = new PlayerViewHolder();
			convertView = inflater.inflate(R.layout.player_videolist_item, null);
			holder.videoNameView = (TextView) convertView.findViewById(R.id.videoname);
			holder.titleNameView = (TextView) convertView.findViewById(R.id.titleName);
			holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
			convertView.setTag(holder);
		}

		// The holder is taken from the tag for both new and recycled views.
		if (convertView.getTag() instanceof PlayerViewHolder) {
			holder = (PlayerViewHolder) convertView.getTag();
		}

		// Entries must be Strings or CwareVideo items; any other type fails the cast below.
		Object obj = items.get(position);
		if (obj instanceof String) {
			String s = (String) obj;
			holder.titleNameView.setText(s);
			holder.titleNameView.setTextColor(blackColor);

			holder.contentLayout.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.VISIBLE);
		} else {
			CwareVideo video = (CwareVideo) obj;
			holder.titleLayout.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.videoNameView.setText(video.getVideoName());

			String buyFlag = video.getBuyFlag();
			// Both branches set a color, so a recycled row never keeps the highlight of the
			// position it showed before.
			if (position == selectedPosition) {
				holder.videoNameView.setTextColor(selectedColor);
			} else {
				holder.videoNameView.setTextColor(blackColor);
			}

			// Checked after the highlight so a locked video shows the disabled color even when
			// selected; a null buy flag does not count as "0" and leaves the row enabled.
			if (!PageExtra.isBuy() && "0".equals(buyFlag)) {
				holder.videoNameView.setTextColor(disabledColor);
			}
		}
		return convertView;
	}

	/**
	 * View references kept as the row's tag; title rows use the title fields and video rows the
	 * content fields.
	 */
	final class PlayerViewHolder {
		public TextView videoNameView;
		public TextView titleNameView;
		public LinearLayout titleLayout;
		public LinearLayout contentLayout;
	}
}
