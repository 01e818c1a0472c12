/*
 * Fills a course's video list whose entries are either chapter title Strings or CwareVideo items,
 * turning each into a chapter header row or a video row held in a recycled VideoItemHolder. For a
 * video it shows watch time, total length and size, a "new" icon for 14 days after its update
 * time, and a download control picked from the DownloadManager's queue, its current task and the
 * video's download status. Purchase state from PageExtra.isBuy and the video's buy flag then picks
 * the text colors and the left icon. Taps on the progress control or the status label go to the
 * DownloadActionListener set through setDownloadActionListener.
 */
package com.obdera.medfy.phone.course.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.download.down.DownloadTask;
import com.obdera.download.down.DownloadManager;
import com.obdera.frame.config.ThemeColors;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.utils.TimeFormatter;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.course.entity.CwareVideo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 为视频列表提供视频数据的Adapter类
 * 
 * 
 */
public class DownloadVideoAdapter extends BaseAdapter {
	/**
	 * Mixed list of String chapter titles and CwareVideo items; getView tells them apart with
	 * instanceof, so any other element type fails the CwareVideo cast.
	 */
	private ArrayList videoList;
	/**
	 * Its task list decides whether a video row shows the in-queue progress control or the idle or
	 * finished state.
	 */
	private DownloadManager downloadManager;
	private LayoutInflater inflater;
	private Activity activity;
	private String sessionId;
	private String courseId;
	/**
	 * The theme color is copied as an int when the adapter is built, so later changes to
	 * ThemeColors.themeColor don't reach this adapter.
	 */
	private int themeColor;
	private int availableColor;
	/**
	 * Color for the name and length of videos the user may not play (page not bought and buy flag
	 * not "1").
	 */
	private int lockedColor;

	public DownloadVideoAdapter(Activity activity, ArrayList videoList, DownloadManager downloadManager, String sessionId, String courseId) {
		this.inflater = activity.getLayoutInflater();
		this.downloadManager = downloadManager;
		this.activity = activity;
		this.videoList = videoList;
		this.sessionId = sessionId;
		this.courseId = courseId;
		this.availableColor = activity.getResources().getColor(R.color.main_videolist_yes);
		this.themeColor = ThemeColors.themeColor;
		this.lockedColor = activity.getResources().getColor(R.color.main_videolist_no_buy);
	}

	public int getCount() {
		return videoList.size();
	}

	/**
	 * A position at or past the end returns null instead of throwing.
	 */
	public Object getItem(int position) {
		return position < videoList.size() ? videoList.get(position) : null;
	}

	/**
	 * Ids are plain positions, or 0 past the end, so they don't survive changes to the list.
	 */
	public long getItemId(int position) {
		return position < videoList.size() ? position : 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoItemHolder holder;
		if (convertView == null) {
			holder = new VideoItemHolder();
			convertView = inflater.inflate(R.layout.download_video_item, null);
			holder.videoNameView = (TextView) convertView.findViewById(R.id.videoNameTextView);
			holder.downloadStatusView = (TextView) convertView.findViewById(R.id.videoDownloadStatusTextView);
			// The layout's own padding is saved once per inflated row, so the "已下载" state can put
			// it back after the "更新" state set 20px padding on the same recycled view.
			holder.statusPadding = new int[] { holder.downloadStatusView.getPaddingLeft(), holder.downloadStatusView.getPaddingTop(),
					holder.downloadStatusView.getPaddingRight(), holder.downloadStatusView.getPaddingBottom() };
			holder.chapterNameView = (TextView) convertView.findViewById(R.id.chapterNameTextView);
			holder.lengthView = (TextView) convertView.findViewById(R.id.videoLengthTextView);
			holder.leftImage = (ImageView) convertView.findViewById(R.id.videoLeftImageView);
			holder.chapterLayout = (LinearLayout) convertView.findViewById(R.id.chapterLayout);
			holder.videoLayout = (LinearLayout) convertView.findViewById(R.id.videoLayout);
			holder.progressImage = (ImageView) convertView.findViewById(R.id.download_progress);
			holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.progressLayout);
			holder.progressTextView = (TextView) convertView.findViewById(R.id.downloadProgressTextView);
			convertView.setTag(holder);
		} else {
			holder = (VideoItemHolder) convertView.getTag();
		}

		if (videoList != null && !videoList.isEmpty() && videoList.size() >= position) {
			Object obj = videoList.get(position);
			// A String entry is a chapter header: the video part of the row is hidden and only the
			// title is shown.
			if (obj instanceof String) {
				String s = (String) obj;
				holder.chapterLayout.setVisibility(View.VISIBLE);
				holder.videoLayout.setVisibility(View.GONE);
				holder.chapterNameView.setText(s);
			} else {
				final CwareVideo video = (CwareVideo) obj;
				holder.chapterLayout.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.VISIBLE);
				holder.videoNameView.setText(video.getVideoName());

				// Media type "3" shows a fixed label in place of the time and size text.
				if ("3".equals(video.getMediaType())) {
					holder.lengthView.setText("仅讲义");
				} else {
					// 设置视频播放时间
					String watchTime = TimeFormatter.format(video.getWatchTime() / 1000);
					String playLength = TimeFormatter.format(video.getVideoLength());
					if (video.getTotalSize() > 0) {
						// Size in MB with one decimal, using integer division first: 5,767,168
						// bytes times 10 is 57,671,680, divided by 1024 twice gives 55, and 55 /
						// 10.0 shows "(5.5M)"; a remainder below a tenth of a MB is dropped.
						holder.lengthView.setText(watchTime + "/" + playLength + " (" + (Math.round(video.getTotalSize() * 10L / 1024 / 1024) / 10.0) + "M)");
					} else {
						holder.lengthView.setText(watchTime + "/" + playLength);
					}
				}
				// 设置视频的new小图标
				if (isRecentlyPurchased(video.getUpdateTime())) {
					Drawable drawable = activity.getResources().getDrawable(R.drawable.my_ico_new);
					// setCompoundDrawables draws nothing without bounds, so they are set to the
					// drawable's minimum size first.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder.lengthView.setCompoundDrawables(null, null, drawable, null);
				} else {
					// Cleared explicitly because a recycled row may still carry the icon from an
					// earlier video.
					holder.lengthView.setCompoundDrawables(null, null, null, null);
				}
				// These three lines reset the control to a default state before the branches
				// below, so a recycled row never keeps another video's state.
				holder.progressLayout.setVisibility(View.VISIBLE);
				holder.progressImage.setBackgroundResource(R.drawable.btn_download_pause);
				holder.downloadStatusView.setVisibility(View.GONE);

				DownloadTask currentTask = DownloadManager.getCurrentTask();
				// A fresh key built from the cware and video ids is matched against the queue and
				// the current task through DownloadTask.equals.
				DownloadTask key = new DownloadTask(video.getCwareId(), video.getVideoId());
				if (downloadManager.getTasks().contains(key)) {
					holder.progressTextView.setVisibility(View.VISIBLE);
					holder.progressImage.setBackgroundResource(R.drawable.btn_downloading);
					// For the task now downloading, the video's own progress is shown, falling
					// back to a percent computed from sizes when that progress is 0; other queued
					// tasks always use the computed percent.
					if (currentTask != null && currentTask.equals(key)) {
						if (video.getDownloadedSize() > 0) {
							int percent = video.getProgress();
							if (percent == 0) {
								percent = calcDownloadPercent(video);
							}
							holder.progressTextView.setText(percent + "%");
						} else {
							holder.progressTextView.setText("0%");
						}
					} else {
						if (video.getDownloadedSize() > 0) {
							holder.progressTextView.setText(calcDownloadPercent(video) + "%");
						} else {
							holder.progressTextView.setText("0%");
						}
					}

				} else {
					holder.progressTextView.setVisibility(View.GONE);
					holder.progressImage.setBackgroundResource(R.drawable.btn_download);
					// Not queued: status 0 leaves a hidden "0%", status 1 swaps the control for
					// the status label, and status 4 shows the pause image with empty text.
					if (video.getDownloadStatus() == 0) {
						holder.progressTextView.setText("0%");
					} else if (video.getDownloadStatus() == 1) {
						holder.progressLayout.setVisibility(View.GONE);
						holder.downloadStatusView.setVisibility(View.VISIBLE);
						// 判断是否需要更新
						if (isUpdatedAfter(video.getUpdateTime(), video.getDownloadTime())) {
							holder.downloadStatusView.setTextColor(themeColor);
							holder.downloadStatusView.setBackgroundResource(R.drawable.download_update);
							holder.downloadStatusView.setText("更新");
							holder.downloadStatusView.setPadding(20, 20, 20, 20);
						} else {
							holder.downloadStatusView.setTextColor(availableColor);
							holder.downloadStatusView.setBackgroundResource(0);
							holder.downloadStatusView.setText("已下载");
							holder.downloadStatusView.setPadding(holder.statusPadding[0], holder.statusPadding[1], holder.statusPadding[2], holder.statusPadding[3]);
						}
					} else if (video.getDownloadStatus() == 4) {
						holder.progressTextView.setVisibility(View.VISIBLE);
						holder.progressTextView.setText("");
						holder.progressImage.setBackgroundResource(R.drawable.btn_download_pause);
						if (video.getDownloadedSize() > 0) {

						}
					}
				}

				// A video is locked only when neither the page-wide purchase flag nor the video's
				// buy flag "1" is set; locked rows also hide the status label even if the file is
				// downloaded.
				if (!PageExtra.isBuy() && !"1".equals(video.getBuyFlag())) {
					holder.videoNameView.setTextColor(lockedColor);
					holder.lengthView.setTextColor(lockedColor);
					holder.leftImage.setImageResource(R.drawable.list_btn_lock);
					holder.downloadStatusView.setVisibility(View.GONE);
				} else {
					if (video.isLastPlayed()) {
						holder.videoNameView.setTextColor(themeColor);
						holder.lengthView.setTextColor(themeColor);
						holder.leftImage.setImageResource(R.drawable.list_btn_video_last);
					} else {
						holder.videoNameView.setTextColor(availableColor);
						holder.lengthView.setTextColor(availableColor);
						holder.leftImage.setImageResource(R.drawable.list_btn_video);
					}
					// The status label shows only for a finished download (status 1) that is not
					// back in the queue, the same rule the download branch above uses.
					if (video.getDownloadStatus() == 1 && !downloadManager.getTasks().contains(key)) {
						holder.downloadStatusView.setVisibility(View.VISIBLE);
					} else {
						holder.downloadStatusView.setVisibility(View.GONE);
					}
				}

				// Listeners are set again on every bind so they capture this row's video; both
				// targets report to the same callback and do nothing while no listener is set.
				holder.progressLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionListener != null) {
							actionListener.onVideoClick(video);
						}
					}
				});

				holder.downloadStatusView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionListener != null) {
							actionListener.onVideoClick(video);
						}
					}
				});

			}
		}

		return convertView;
	}

	/**
	 * 判断dlDetailTime是否早于upDetailTime
	 * 
	 * @param upDetailTime
	 *            更新时间
	 */
	public boolean isUpdatedAfter(String upDetailTime, String dlDetailTime) {
		// The dates are parsed with the same pattern and compared strictly, so equal times give
		// false, and a download time one second before the update time gives true; an empty update
		// time or any exception while parsing also gives false.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (StringUtils.isNotEmpty(upDetailTime)) {
			try {
				Date dlTime = sdt.parse(dlDetailTime);
				Date upTime = sdf.parse(upDetailTime);
				return dlTime.before(upTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 判断给定时间距今是否不足14天
	 */
	public boolean isRecentlyPurchased(String buyDetailTime) {
		// Adding 14 to the day of month relies on Calendar's default lenient mode to roll into the
		// next month, so day 25 of a 31-day month becomes day 8 of the next; it returns true while
		// now is strictly before that moment, and an empty or unparsable time gives false.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (StringUtils.isNotEmpty(buyDetailTime)) {
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(sdf.parse(buyDetailTime));
				cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 14);
				Date date = new Date();
				return date.before(cal.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Divides the downloaded size by one hundredth of the total using integer division, so a total
	 * of 1,000,050 gives a step of 10,000 and 250,000 downloaded gives 25; a total under 100 makes
	 * the step 0 and the result stays 0.
	 */
	private int calcDownloadPercent(CwareVideo video) {
		int percent = 0;
		try {
			if (video.getTotalSize() > 0 && (video.getTotalSize() / 100 != 0)) {
				percent = video.getDownloadedSize() / (video.getTotalSize() / 100);
			}
		} catch (ArithmeticException e) {
			e.printStackTrace();
		}
		return percent;
	}

	/**
	 * View references looked up once per inflated row and kept as the row's tag; statusPadding
	 * holds left, top, right, bottom in that order.
	 */
	public class VideoItemHolder {
		public TextView videoNameView;
		public TextView downloadStatusView;
		public int[] statusPadding;
		public TextView chapterNameView;
		public TextView lengthView;
		public ImageView leftImage;
		public LinearLayout chapterLayout;
		public LinearLayout videoLayout;

		public ImageView progressImage;
		public RelativeLayout progressLayout;
		public TextView progressTextView;
	}

	/**
	 * Receives taps on a video row's download control; may stay null, in which case taps are
	 * ignored.
	 */
	protected DownloadActionListener actionListener;

	public void setDownloadActionListener(DownloadActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Called with the row's video when its progress control or status label is tapped.
	 */
	public interface DownloadActionListener {
		void onVideoClick(CwareVideo video);
	}

}
