/*
 * Shows a flat list of downloaded items in which String entries act as chapter headers and
 * CwareVideo entries as video rows, using one row layout whose chapter and video sections are
 * shown or hidden. Each video row shows its name, a duration or a handout-only label, a checkbox
 * or play icon depending on selectionMode, and an update badge when isDateBefore finds that the
 * video was updated after it was downloaded. Taps on that badge are passed to the listener set
 * through setOnDownloadClickListener.
 */
package com.obdera.medfy.phone.course.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.config.ThemeColors;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.utils.TimeFormatter;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.course.entity.CwareVideo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DownloadEndListAdapter extends BaseAdapter
{

	private LayoutInflater inflater;
	private int completedColor;
	private int highlightColor;
	/**
	 * A raw list that mixes types: String entries become chapter headers and every other entry is
	 * cast to CwareVideo.
	 */
	private ArrayList items;
	/**
	 * getView reads this on every bind, so a change shows once the rows are rebound.
	 */
	public boolean selectionMode = false;

	public DownloadEndListAdapter(Activity activity, ArrayList items, boolean selectionMode)
	{
		this.inflater = activity.getLayoutInflater();
		this.selectionMode = selectionMode;
		this.items = items;
		// Both colors are read once here, so a later change to the theme color does not reach this
		// adapter.
		this.completedColor = activity.getResources().getColor(R.color.main_videolist_yes);
		this.highlightColor = ThemeColors.themeColor;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Positions past the end give null and id 0 instead of throwing.
		if (position < items.size())
		{
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		if (position < items.size())
		{
			return position;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DownloadItemViewHolder help;
		// Holder fields are looked up only when a new row is inflated; a recycled row brings its
		// holder back through its tag.
		if (convertView == null)
		{
			help = new DownloadItemViewHolder();
			convertView = inflater.inflate(R.layout.download_end_item, null);

			help.videoNameView = (TextView) convertView.findViewById(R.id.videoNameTextView);
			help.chapterNameView = (TextView) convertView.findViewById(R.id.chapterNameTextView);
			help.videoLengthView = (TextView) convertView.findViewById(R.id.videoLengthTextView);
			help.videoLeftImage = (ImageView) convertView.findViewById(R.id.videoLeftImageView);
			help.chapterLayout = (LinearLayout) convertView.findViewById(R.id.chapterLayout);
			help.videoLayout = (LinearLayout) convertView.findViewById(R.id.videoLayout);
			help.downloadStatusView = (TextView) convertView.findViewById(R.id.videoDownloadStatusTextView);
			convertView.setTag(help);
		} else
		{
			help = (DownloadItemViewHolder) convertView.getTag();
		}

		if (items == null || items.isEmpty())
		{
			return convertView;
		}
		if (items.size() < position)
		{
			return convertView;
		}

		Object objectHelper = items.get(position);
		// One row layout serves both kinds: a header shows the chapter section and hides the video
		// section, and a video row does the opposite.
		if (objectHelper instanceof String)
		{
			String chapterName = (String) objectHelper;
			help.chapterLayout.setVisibility(View.VISIBLE);
			help.videoLayout.setVisibility(View.GONE);
			help.chapterNameView.setText(chapterName);
		} else
		{
			final CwareVideo video = (CwareVideo) objectHelper;
			help.chapterLayout.setVisibility(View.GONE);
			help.videoLayout.setVisibility(View.VISIBLE);
			help.videoNameView.setText(video.getVideoName());

			final String videoLength = video.getVideoLength();
			String time = TimeFormatter.format((videoLength));
			// Media type 3 shows a fixed handout-only label instead of the formatted duration.
			if ("3".equals(video.getMediaType()))
			{
				help.videoLengthView.setText("仅讲义");
			} else
			{
				help.videoLengthView.setText("时长：" + time);
			}
			if (this.selectionMode)
			{
				if (video.isSelected())
				{
					help.videoLeftImage.setImageResource(R.drawable.checkbox_selected);
				} else
				{
					help.videoLeftImage.setImageResource(R.drawable.checkbox_unselected);
				}
			} else
			{
				help.videoLeftImage.setImageResource(R.drawable.list_btn_video);
			}
			// Highlighted videos use the theme color, others the completed color.
			if (video.isHighlighted())
			{
				help.videoNameView.setTextColor(highlightColor);
			} else
			{
				help.videoNameView.setTextColor(completedColor);
			}

			// Passes the update time first and the download time second, so the badge appears when
			// the download is older than the latest update.
			if (isDateBefore(video.getUpdateTime(), video.getDownloadTime()))
			{
				help.downloadStatusView.setTextColor(highlightColor);
				help.downloadStatusView.setBackgroundResource(R.drawable.download_update);
				help.downloadStatusView.setText("更新");
				// Padding is set only in the update state, in pixels.
				help.downloadStatusView.setPadding(20, 20, 20, 20);
			} else
			{
				help.downloadStatusView.setTextColor(completedColor);
				help.downloadStatusView.setBackgroundResource(0);
				help.downloadStatusView.setText("");
			}

			// The listener field is read at tap time, so a listener set after binding still
			// receives taps; the handler is replaced on each bind and captures this row's video.
			help.downloadStatusView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onDownloadClick(video);
					}
				}
			});
		}
		return convertView;
	}

	public class DownloadItemViewHolder
	{
		public TextView chapterNameView;
		public TextView videoNameView;
		public TextView videoLengthView;
		public ImageView videoLeftImage;
		public LinearLayout chapterLayout;
		public LinearLayout videoLayout;
		public TextView downloadStatusView;
	}

	/**
	 * Parses both texts as year-month-day hours:minutes:seconds and returns true when the second
	 * is earlier than the first, for example a download at 10:00:00 and an update at 11:00:00 on
	 * the same day give true. An empty first argument or a parse failure gives false.
	 */
	public boolean isDateBefore(String currentDate, String date)
	{
		boolean isDateBefore = false;
		if (StringUtils.isNotEmpty(currentDate))
		{
			SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try
			{
				Date ddate = simpleFormat.parse(date);
				Date currentDdate = simpleFormat.parse(currentDate);

				isDateBefore = ddate.before(currentDdate);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		return isDateBefore;
	}

	protected OnDownloadClickListener listener;

	public interface OnDownloadClickListener
	{
		public void onDownloadClick(CwareVideo video);
	}

	public void setOnDownloadClickListener(OnDownloadClickListener onDownloadClickListener)
	{
		this.listener = onDownloadClickListener;
	}
}
