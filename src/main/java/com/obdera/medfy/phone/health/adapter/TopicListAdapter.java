/*
 * Binds forum topics to rows that show a title rendered from HTML, a views-plus-replies total, a
 * formatted last time, the reply count and at most one image. The image spans the screen width of
 * the hosting Activity with its aspect ratio kept, while two fixed placeholder URLs instead show
 * bundled drawables at natural size. Rows reuse a TopicViewHolder through the view tag, and the
 * shared holder field is reassigned on each getView. The constructor casts its Context to
 * Activity, so any other Context fails there with a ClassCastException.
 */
package com.obdera.medfy.phone.health.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.utils.NumberParser;
import com.obdera.medfy.phone.utils.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 帖子列表适配器
 *
 */
public class TopicListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * 帖子列表
	 */
	private List<TopicItem> topics;
	/**
	 * Needed for the WindowManager that gives the screen width used in image sizing.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Shared field reassigned on every getView; it only holds the holder of the row bound last.
	 */
	TopicViewHolder holder = null;
	DisplayImageOptions displayOptions;
	/**
	 * Fade-in listener passed to each image load.
	 */
	private ImageLoadingListener listene;

	public TopicListAdapter(Context context, List<TopicItem> topics) {
		this.activity = (Activity) context;
		this.inflater = LayoutInflater.from(context);
		this.topics = topics;
		// Large placeholder shown while a topic image loads.
		displayOptions = ViewHelper
				.createDisplayOptions(R.drawable.nvren_bufferpicture_big);
		listene = new ViewHelper.FadeInImageListener();
	}

	public void setTopics(List<TopicItem> topics) {
		this.topics = topics;
	}

	public int getCount() {
		return topics.size();
	}

	static class TopicViewHolder {
		public TextView titleView;
		public TextView viewsView;
		public TextView repliesView;
		public TextView dateView;
		public LinearLayout layout;
		public TextView imageCountView;
		private ImageView image;
		private LinearLayout imageLayout;
	}

	public Object getItem(int position) {
		// Returns null for every position; a row's topic is reachable instead as its title view's
		// tag, set in getView.
		return null;
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DisplayMetrics dm = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A null convertView means a new row: inflate it, look up every child once and keep them
		// in the tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.nvren_safe_bianji_item, null);
			holder = new TopicViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.bbs_listitem_title);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.bbs_listitem_date);
			holder.repliesView = (TextView) convertView
					.findViewById(R.id.bbs_listitem_replies);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.imageCountView = (TextView) convertView
					.findViewById(R.id.img_num);
			holder.viewsView = (TextView) convertView
					.findViewById(R.id.bbs_listitem_views);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			holder.imageLayout = (LinearLayout) convertView
					.findViewById(R.id.img_layout);
			convertView.setTag(holder);
		} else {
			holder = (TopicViewHolder) convertView.getTag();
		}

		TopicItem t = topics.get(position);

		if (t != null && holder != null) {
			// The title can contain HTML markup, which is rendered rather than shown as raw tags.
			holder.titleView.setText(Html.fromHtml(t.getTopicTitle()));

			// The topic is kept on the title view so code holding only the view can reach it.
			holder.titleView.setTag(t);

			// Shows a slash and the sum of replies and views, e.g. 5 replies and 20 views show
			// "/25".
			holder.viewsView.setText("/" + (t.getReplies() + t.getViews()));

			holder.dateView.setText("" + NumberParser.formatTime(t.getLastTime()));

			holder.repliesView.setText("" + t.getReplies());
			// Only the first entry of aList is shown, and only when imgnum is above 0. An empty
			// aList hides the image block.
			if (t.getImgnum() > 0) {
				// Set visible again because a recycled row may have had the block hidden.
				holder.imageLayout.setVisibility(View.VISIBLE);
				WindowManager wm = activity.getWindowManager();
				// The screen width in pixels is the target width for the image.
				int screenWidth = wm.getDefaultDisplay().getWidth();
				wm.getDefaultDisplay().getHeight();
				float width = screenWidth;
				List<ImgUrl> aList = t.getaList();
				ImgUrl image;
				if (aList.size() > 0) {
					image = aList.get(0);

					if (image != null) {
						String imgurl = image.getOrig_url();
						int real_width = image.getOrig_w();
						int real_height = image.getOrig_h();
						// 没有原图地址时改用缩略图
						if (!StringUtils.isNotEmpty(imgurl)) {
							real_width = image.getImage_width();
							real_height = image.getImage_height();
							imgurl = image.getImage_url();
						}
						// A null URL throws on equals and is caught here, hiding the image
						// block.
						try {
							// The no-image placeholder counts only when the thumbnail width is 1;
							// otherwise that URL goes through the scaled load below.
							if (imgurl
									.equals("http://forum.example/images/no_image.gif")
									&& image.getImage_width() == 1) {
								holder.image
										.setLayoutParams(new LinearLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT));
								holder.image
										.setImageResource(R.drawable.delete);
							} else if (imgurl
									.equals("http://forum.example/site-contents/mobile/thumb/forum.example/bufferpicture_audit.png")) {
								holder.image
										.setLayoutParams(new LinearLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT));
								holder.image
										.setImageResource(R.drawable.nvren_bufferpicture_audit);
							} else {
								// FIT_XY stretches the image to the computed box, which keeps its
								// shape because the height follows its ratio.
								holder.image
										.setScaleType(ImageView.ScaleType.FIT_XY);
								// Height keeps the image's aspect ratio at full screen width.
								// Example: a 1080 screen and a 540×300 image give 600. A zero
								// width falls back to the image's natural height.
								holder.image
										.setLayoutParams(new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												real_width > 0 ? (int) (width / real_width * real_height)
														: LayoutParams.WRAP_CONTENT));

								// The image is loaded asynchronously into the sized view with the
								// loading placeholder and fade-in listener.
								ImageLoader.getInstance().displayImage(imgurl,
										holder.image, displayOptions, listene);

							}
						} catch (Exception e) {
							holder.imageLayout.setVisibility(View.GONE);
						}
					}
				} else {
					// imgnum above 0 with no image entries hides the block.
					holder.imageLayout.setVisibility(View.GONE);
				}

			} else {// 该帖子无图
				holder.imageLayout.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
	}

}
