/*
 * Binds each ReplyItem to a row showing its floor number, nickname, formatted time, an optional
 * quoted-floor line, the body text and a horizontal strip of pictures. getView inflates a row
 * once, caches its views in a FloorReplyViewHolder kept as the view's tag, and then rewrites every
 * field on each call so recycled rows show only the current item. HTML reply content is split at
 * paragraph ends: the first paragraph becomes the quote line and the later ones the body. Items
 * whose postId is 100 show local pictures through UploadImageAdapter, and all others show remote
 * pictures through ReplyImageAdapter.
 */
package com.obdera.medfy.phone.faq.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.utils.StreamUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.faq.entity.ReplyItem;
import com.obdera.medfy.phone.app.ui.widget.HorizontalListView;
import com.obdera.medfy.phone.utils.NumberParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: FloorReplyAdapter
 */

public class FloorReplyAdapter extends BaseAdapter {

	/** 布局解析器 */
	private LayoutInflater inflater;

	/** 回复集合 */
	private ArrayList<ReplyItem> replies;

	/** 条目布局 */
	private int layoutId;

	/**
	 * Points at the holder of the row bound most recently; getView reassigns it on every call, so
	 * it only means something during that call.
	 */
	private FloorReplyViewHolder holder;

	private Context context;

	/**
	 * Only tested for being non-empty, to decide whether a quote addressed to the original poster
	 * is replaced by a fixed label.
	 */
	private String author;// 楼主
	/**
	 * Holds the remote picture list of the last row bound; each getView of a non-local item
	 * overwrites it.
	 */
	private List<ImgUrl> imgUrls;

	public FloorReplyAdapter(Context context, int layoutId,
			ArrayList<ReplyItem> replies, String author) {
		this.layoutId = layoutId;
		this.replies = replies;
		inflater = LayoutInflater.from(context);

		this.context = context;
		this.author = author;

	}

	/**
	 * Replaces the list and the author by reference; the list view redraws only after the caller
	 * invokes notifyDataSetChanged.
	 */
	public void setData(ArrayList<ReplyItem> replies, String author) {
		this.replies = replies;
		this.author = author;

	}

	@Override
	public int getCount() {
		// Assumes replies is non-null; a null list throws here.
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item when the list changes.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplyItem item = replies.get(position);

		// A new row is inflated only when there is no view to recycle; recycled views already
		// carry their holder as the tag.
		if (convertView == null) {
			holder = new FloorReplyViewHolder();
			convertView = inflater.inflate(layoutId, null);

			holder.floorView = (TextView) convertView
					.findViewById(R.id.reply_floor);
			holder.authorView = (TextView) convertView
					.findViewById(R.id.reply_item_tv_auther);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.reply_item_tv_date);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.reply_item_tv_content);
			holder.floorContentView = (TextView) convertView
					.findViewById(R.id.reply_floor_content);

			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.reply_list_item_layout);

			holder.imagesListView = (HorizontalListView) convertView
					.findViewById(R.id.reply_listview);

			convertView.setTag(holder);
		} else {
			holder = (FloorReplyViewHolder) convertView.getTag();
		}
		if (item != null) {

			holder.dateView.setText(NumberParser.formatTime(item.getAddTime()));

			holder.floorView.setText(item.getFloor() + "楼");
			holder.authorView.setText(item.getNickName());
			// Hidden first and shown again only when parsing finds a quote, so a recycled row
			// never keeps an earlier quote.
			holder.floorContentView.setVisibility(View.GONE);
			String fContent = "";
			// getReplyContent must not return null, because trim is called on it directly.
			String repcontent = item.getReplyContent().trim();
			
			String content = "";
			if (!StringUtils.isEmpty(repcontent)) {
				// Content with paragraph close tags is treated as quote plus body; other content
				// is rendered whole as the body.
				if (repcontent.contains("</p>")) {
					// Image tags are removed first, lazily and across newlines because of DOTALL,
					// so they leave no placeholder characters in the text.
					Pattern pt = Pattern.compile("<img.+?>", Pattern.DOTALL);
					Matcher m = pt.matcher(repcontent);
					String result = m.replaceAll("");
					// For example "<p>A</p><p>B</p>" splits into "<p>A" and "<p>B", since the
					// trailing empty piece is dropped, so A becomes the quote and B the body.
					String[] contentArrays = result.split("</p>");
					if (contentArrays.length >= 2) {
						holder.floorContentView.setVisibility(View.VISIBLE);
						fContent = Html.fromHtml(contentArrays[0]).toString();
						fContent = fContent.trim().replaceAll("\n\n", "");
						holder.floorContentView.setText(fContent.trim());
						if(fContent.contains("回复#楼主") && StringUtils.isNotEmpty(author)){
							holder.floorContentView.setText("回复#楼主的帖子");
						}
						// Later paragraphs are appended only when they do not repeat the quote
						// text; if fContent is empty, every paragraph contains it and the body
						// stays empty.
						for (int i = 1; i < contentArrays.length; i++) {
							if (!Html.fromHtml(contentArrays[i]).toString()
									.contains(fContent)) {
								content = content 
										+ Html.fromHtml(contentArrays[i])
												.toString();
							}

						}
					} else {
						// With a single paragraph, the text is shown as a quote only when it
						// contains both floor-reply markers, and the body stays empty.
						String temp = Html.fromHtml(contentArrays[0])
								.toString().replace("\n\n", "");
						if (temp.contains("回复#") && temp.contains("楼")) {
							holder.floorContentView.setVisibility(View.VISIBLE);
							holder.floorContentView.setText(temp.trim());
						}

					}

				} else {
					content = Html.fromHtml(repcontent).toString();
				}
			}
			// Set even when empty, so a recycled row loses its old body text.
			holder.contentView.setText(content.replace("\n\n", ""));
			
			List<AddUploadImage> images = item.getImages();
			
			// A postId of 100 selects the item's local image list, which must not be null; type 0
			// makes UploadImageAdapter load the paths as files.
			if (item.getPostId() == 100) {
				if (images.size() > 0) {
					holder.imagesListView.setVisibility(View.VISIBLE);
					// This row's own local pictures, which end with the bar's empty tile.
					UploadImageAdapter imageAdapter = new UploadImageAdapter(images, null, context, 0);
					holder.imagesListView.setAdapter(imageAdapter);

				} else {
					holder.imagesListView.setVisibility(View.GONE);
				}
			} else {
				// Every other item uses its remote aList, which must not be null.
				imgUrls = item.getaList();
				if (imgUrls.size() > 0) {
					holder.imagesListView.setVisibility(View.VISIBLE);
					ReplyImageAdapter	imageAdapter = new ReplyImageAdapter(imgUrls,context);
					holder.imagesListView.setAdapter(imageAdapter);
				} else {
					holder.imagesListView.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	class FloorReplyViewHolder {
		/** 楼层，昵称，发表时间，回复内容 */
		TextView floorView, authorView, dateView, contentView;

		TextView floorContentView;

		LinearLayout layout;

		HorizontalListView imagesListView;

	}

	/**
	 * Builds a Drawable from a local path, or from a URL stream when the source contains "http",
	 * reading on the calling thread. It returns null on any load failure, and scales the bounds to
	 * 1.5 times the intrinsic size, so a 40x20 picture gets bounds 60x30.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			if (!source.contains("http")) {
				drawable = Drawable.createFromPath(source);
			} else{
				InputStream is = null;
				try {
					is = new URL(source).openStream();
					drawable = Drawable.createFromStream(is, "");
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					StreamUtils.closeQuietly(is);
				}
				}

			if (drawable != null) {
				int width = drawable.getIntrinsicWidth();
				int heigth = drawable.getIntrinsicHeight();
				drawable.setBounds(0, 0, 3 * width / 2, 3 * heigth / 2);
			}
			return drawable;
		}
	};

}
