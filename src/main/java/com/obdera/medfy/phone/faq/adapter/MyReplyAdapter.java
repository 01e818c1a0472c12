/*
 * Lists the current user's own replies. Each row shows the nickname passed to the constructor, the
 * time or a draft marker, the topic that was answered, the reply text and a picture strip. Rows
 * are inflated once with a ReplyViewHolder as the tag and refilled on every getView. Items with
 * postId 300 are drafts, whose pictures are built from comma-separated path and uri strings paired
 * by index and loaded as local files. All other items show the remote pictures in aList through
 * UploadImageAdapter type 2.
 */
package com.obdera.medfy.phone.faq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.faq.entity.ReplyItem;
import com.obdera.medfy.phone.app.ui.widget.HorizontalListView;
import com.obdera.medfy.phone.utils.NumberParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 我的回复
 */
@SuppressLint("ResourceAsColor")
public class MyReplyAdapter extends BaseAdapter {

	/** 布局解析器 */
	private LayoutInflater inflater;
	/** 回复集合 */
	private ArrayList<ReplyItem> replies = new ArrayList<ReplyItem>();

	Context context;

	/**
	 * The same nickname is shown on every row, whatever the item.
	 */
	private String nickname;// 昵称
	/**
	 * These fields hold whatever the last bound row produced, and each getView overwrites them.
	 */
	private List<ImgUrl> imgUrls = new ArrayList<ImgUrl>();
	private ArrayList<AddUploadImage> images = new ArrayList<AddUploadImage>();
	private UploadImageAdapter imageAdapter;
	ReplyViewHolder holder = null;

	public MyReplyAdapter(Context context, ArrayList<ReplyItem> replies,
			String nickname) {
		inflater = LayoutInflater.from(context);
		this.replies = replies;
		this.context = context;
		this.nickname = nickname;
	}

	/**
	 * Swaps the list by reference without redrawing; the caller must follow with
	 * notifyDataSetChanged.
	 */
	public void setReplies(ArrayList<ReplyItem> replies) {
		this.replies = replies;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return replies != null ? replies.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers must read items from the list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ReplyItem item = replies.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nvren_myreply_item, null);
			holder = new ReplyViewHolder();
			holder.nicknameView = (TextView) convertView
					.findViewById(R.id.nickname_tv);
			holder.dateView = (TextView) convertView.findViewById(R.id.date_tv);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.content_tv);
			holder.myContentView = (TextView) convertView
					.findViewById(R.id.mycontent_tv);
			holder.repliesListView = (HorizontalListView) convertView
					.findViewById(R.id.replymy_listview);
			convertView.setTag(holder);

		} else {
			holder = (ReplyViewHolder) convertView.getTag();

		}
		if (item != null) {
			holder.nicknameView.setText(nickname);

			// A postId of 300 marks a draft, which shows a draft label in place of the time.
			if (item.getPostId() == 300) {
				holder.dateView.setText("[草稿]");
				// The color is set in both branches so a recycled row does not keep the draft
				// color.
				holder.dateView.setTextColor(context.getResources().getColor(R.color.textcolor5));
			} else {
				holder.dateView
						.setText(NumberParser.formatTime(item.getAddTime()));
				holder.dateView.setTextColor(context.getResources().getColor(R.color.dark_gray));
			}
			holder.myContentView.setText(Html.fromHtml("主题帖：" + item.getTo_content()));
			String content = item.getReplyContent();
			CharSequence shown = null;
			if (!StringUtils.isEmpty(content)) {
				// With paragraph tags, only the second chunk is shown, with its image tags
				// removed; for example "<p>q</p><p>a</p>" gives "<p>a" and then "a".
				if (content.contains("</p>")) {
					String[] contentArrays = content.split("</p>");
					if (contentArrays != null && contentArrays.length > 1) {
						final String pContent = contentArrays[1];
						Pattern pt = Pattern.compile("<img.+?>",
								Pattern.DOTALL);
						Matcher m = pt.matcher(pContent);
						String result = m.replaceAll("");
						shown = Html.fromHtml(result).toString().trim();
					}
				} else {
					shown = Html.fromHtml(content).toString();
				}

			}
			// When shown is still null, because the content is empty or has only one paragraph
			// chunk, the raw content is rendered as HTML.
			holder.contentView.setText(shown != null ? shown : Html.fromHtml(content));

			String imgUrl = item.getImgUrl();
			String uri = item.getUri();

			if (item.getPostId() == 300) {
				// Draft pictures need both strings; otherwise the strip is hidden.
				if (StringUtils.isNotEmpty(imgUrl) && StringUtils.isNotEmpty(uri)) {

					holder.repliesListView.setVisibility(View.VISIBLE);
					// Each draft row gets its own images list, since the adapter built below
					// keeps a reference to it.
					images = new ArrayList<AddUploadImage>();
					// Paths and uris are paired by index, so uri must split into at least as many
					// parts as imgUrl; "a.jpg,b.jpg" with "u1,u2" gives two images.
					String[] imgStr = imgUrl.split(",");
					String[] uriStr = uri.split(",");
					if (imgStr.length > 0) {
						for (int i = 0; i < imgStr.length; i++) {
							AddUploadImage image = new AddUploadImage();
							image.setPath(imgStr[i]);
							image.setUri(Uri.parse(uriStr[i]));
							images.add(image);
						}
					}
					// Type 0 makes the image adapter load each path as a local file and open it on
					// tap.
					imageAdapter = new UploadImageAdapter(images, null,context,0);
					holder.repliesListView.setAdapter(imageAdapter);
				} else {
					holder.repliesListView.setVisibility(View.GONE);
				}
			} else {
				imgUrls = item.getaList();
				
				// aList must not be null, because its size is logged and tested.
				Logger2.info("faq", "aList=="+ imgUrls.size());
				if (imgUrls.size() > 0) {
					holder.repliesListView.setVisibility(View.VISIBLE);
					// Type 2 loads remote addresses from the ImgUrl list and ignores the images
					// argument.
					imageAdapter = new UploadImageAdapter(null, imgUrls,context,2);
					holder.repliesListView.setAdapter(imageAdapter);
				} else {
					holder.repliesListView.setVisibility(View.GONE);
				}
			}

		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	static class ReplyViewHolder {

		/** 昵称、发表时间、内容 */
		public TextView nicknameView, dateView, contentView, myContentView;

		public HorizontalListView repliesListView;

	}

}
