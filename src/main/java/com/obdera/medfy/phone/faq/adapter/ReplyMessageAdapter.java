/*
 * Lists replies that others sent to the current user, with nickname, time, the user's own post
 * being answered, the reply text and pictures. On every getView it reads the stored last-read time
 * from MedfyPreferences and places read or unread markers; the marker logic assumes items run
 * newest first. Drafts (postId 300) build local picture lists from comma-separated strings, and
 * other items show remote aList pictures. Taps on the row header and on the reply button go, with
 * their position, to an OnReplyActionListener that the caller registers.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.faq.entity.ReplyItem;
import com.obdera.medfy.phone.faq.service.AnswerService;
import com.obdera.medfy.phone.faq.service.RelpyService;
import com.obdera.medfy.phone.app.ui.widget.HorizontalListView;
import com.obdera.medfy.phone.utils.NumberParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: ReplyMessageAdapter
 * @Description: 回复我的
 */
@SuppressLint("ResourceAsColor")
public class ReplyMessageAdapter extends BaseAdapter {

	/** 布局解析器 */
	private LayoutInflater inflater;
	/** 回复集合 */
	private ArrayList<ReplyItem> replies = new ArrayList<ReplyItem>();

	Context context;
	private RelpyService replyService;
	private AnswerService answerService;
	private List<ImgUrl> imgUrls = new ArrayList<ImgUrl>();
	private ArrayList<AddUploadImage> images = new ArrayList<AddUploadImage>();
	private UploadImageAdapter imageAdapter;
	MyReplyHolder holder = null;
	/**
	 * Optional; while it is null, taps on a row are ignored.
	 */
	private OnReplyActionListener listener;

	public ReplyMessageAdapter(Context context, ArrayList<ReplyItem> replies) {
		this.replies = replies;
		this.context = context;
		// With a null context no inflater is created, so getView then needs a non-null context to
		// inflate rows.
		if (context != null) {
			inflater = LayoutInflater.from(context);
			replyService = new RelpyService(context);
			answerService = new AnswerService(context);
		}
	}

	/**
	 * Swaps the list by reference; the caller must call notifyDataSetChanged for the view to
	 * update.
	 */
	public void setReplies(ArrayList<ReplyItem> replies) {
		this.replies = replies;
	}

	@Override
	public int getCount() {
		return replies != null ? replies.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The last-read time is read again on every bind, so a stored change shows up on the next
		// redraw.
		String readTime = MedfyPreferences.getInstance().getReplyMyTime();
		final ReplyItem item = replies.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nvren_replymy_item, null);
			holder = new MyReplyHolder();
			holder.nicknameView = (TextView) convertView
					.findViewById(R.id.nickname_tv);
			holder.dateView = (TextView) convertView.findViewById(R.id.date_tv);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.content_tv);
			holder.myContentView = (TextView) convertView
					.findViewById(R.id.mycontent_tv);

			holder.readStatusView = (TextView) convertView
					.findViewById(R.id.read_tv);
			holder.replyView = (TextView) convertView
					.findViewById(R.id.reply_tv);
			holder.readLayout = (LinearLayout) convertView
					.findViewById(R.id.read_layout);
			holder.topLayout = (LinearLayout) convertView
					.findViewById(R.id.top_layout);

			holder.repliesListView = (HorizontalListView) convertView
					.findViewById(R.id.replymy_listview);
			convertView.setTag(holder);

		} else {
			holder = (MyReplyHolder) convertView.getTag();

		}
		// Hidden first so a recycled row does not keep a marker that belonged to another position.
		holder.readLayout.setVisibility(View.GONE);
		// With no stored time, only the first row is marked as read.
		if (StringUtils.isEmpty(readTime)) {
			if (position == 0) {
				holder.readLayout.setVisibility(View.VISIBLE);
				holder.readStatusView.setText("已读");
			}
		} else {
			// A row gets the read marker when the stored time falls strictly between its own time
			// and the time of the row above. With times 10:00, 09:00 and 08:00 at rows 0 to 2 and
			// a stored time of 08:30, only row 2 is marked.
			if (position > 0) {
				if (NumberParser.parseTime(readTime).compareTo(
						NumberParser.parseTime(item.getAddTime())) > 0
						&& NumberParser.parseTime(readTime).compareTo(
								NumberParser.parseTime(replies
										.get(position - 1).getAddTime())) < 0) {
					holder.readLayout.setVisibility(View.VISIBLE);
					holder.readStatusView.setText("已读");
				}
			} else if (position == 0) {

				// Row 0 always gets a marker when a time is stored: unread when the stored time is
				// not after its time, including equal times, and read otherwise.
				if (NumberParser.parseTime(readTime).compareTo(
						NumberParser.parseTime(item.getAddTime())) <= 0) {
					holder.readLayout.setVisibility(View.VISIBLE);
					holder.readStatusView.setText("未读新消息");
				} else if(NumberParser.parseTime(readTime).compareTo(
						NumberParser.parseTime(item.getAddTime())) >= 0){
						holder.readLayout.setVisibility(View.VISIBLE);
					holder.readStatusView.setText("已读");

				}
			}
		}

		if (item != null) {

			holder.nicknameView.setText(item.getNickName());
			holder.dateView
					.setText(NumberParser.formatTime(item.getAddTime()));
			holder.dateView.setTextColor(context.getResources().getColor(R.color.dark_gray));
			// Other to_type values clear myContentView, so a recycled row does not keep its
			// earlier text.
			if (item.getTo_type() == 1) {
				holder.myContentView.setText("我的主题帖："
						+ Html.fromHtml((item.getTo_content())));
			} else if (item.getTo_type() == 2) {
				holder.myContentView.setText("我的回帖："
						+ Html.fromHtml((item.getTo_content())));
			} else {
				holder.myContentView.setText("");
			}

			String imgUrl = item.getImgUrl();
			String uri = item.getUri();

			// Drafts need both the path and the uri string; otherwise the strip is hidden.
			if (item.getPostId() == 300) {
				if (StringUtils.isNotEmpty(imgUrl)
						&& StringUtils.isNotEmpty(uri)) {

					holder.repliesListView.setVisibility(View.VISIBLE);
					// Each draft row gets its own images list, since the adapter built below keeps
					// a reference to it.
					images = new ArrayList<AddUploadImage>();
					// Parts are paired by index, so uri must split into at least as many entries
					// as imgUrl.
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
					imageAdapter = new UploadImageAdapter(images, null, context,
							0);
					holder.repliesListView.setAdapter(imageAdapter);
				} else {
					holder.repliesListView.setVisibility(View.GONE);
				}
			} else {
				imgUrls = item.getaList();

				// aList must not be null, because its size is logged and tested.
				Logger2.info("faq", "aList==" + imgUrls.size());
				if (imgUrls.size() > 0) {
					holder.repliesListView.setVisibility(View.VISIBLE);
					imageAdapter = new UploadImageAdapter(null, imgUrls,
							context, 2);
					holder.repliesListView.setAdapter(imageAdapter);
				} else {
					holder.repliesListView.setVisibility(View.GONE);
				}
			}

		}

		// item is dereferenced here after the null-guarded block, so list entries must not be
		// null.
		String content = item.getReplyContent();
		if (!StringUtils.isEmpty(content)) {
			// Paragraph content shows only the second chunk with image tags removed; bracketed
			// image tags are stripped together with each picture address found in the text.
			if (content.contains("</p>")) {
				String[] contentArrays = content.split("</p>");
				if (contentArrays != null && contentArrays.length > 1) {
					final String pContent = contentArrays[1];
					Pattern pt = Pattern
							.compile("<img.+?>", Pattern.DOTALL);
					Matcher m = pt.matcher(pContent);
					String result = m.replaceAll("");
					content = result;
				}
			} else if (content.contains("[img]")) {
				content = content.replace("[img]", "").replace("[/img]", "");
				imgUrls = item.getaList();

				if (imgUrls.size() > 0) {
					for (int i = 0; i < imgUrls.size(); i++) {
						String imgString = imgUrls.get(i).getImage_url();
						// Falls back to orig_url when image_url is empty; imgString must be
						// non-null, because contains throws on null. For example
						// "hi[img]a.jpg[/img]" with an image_url of "a.jpg" leaves "hi".
						if (!StringUtils.isNotEmpty(imgString)) {
							imgString = imgUrls.get(i).getOrig_url();
						}

						if (content.contains(imgString)) {
							content = content.replace(imgString, "");
						}
					}
				}
			}
		}
		holder.contentView.setText(Html.fromHtml(content));
		// 消息点击
		holder.topLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null) {
					listener.onClickLayout(position);
				}
			}
		});
		// 点赞
		holder.replyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onGoodButton(position, v);
				}

			}
		});

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	static class MyReplyHolder {

		/** 昵称、发表时间、内容 */
		public TextView nicknameView, dateView, contentView, myContentView;
		public TextView readStatusView, replyView;
		public HorizontalListView repliesListView;
		/** 布局 */
		public LinearLayout readLayout, topLayout;

	}

	/**
	 * Callback for row taps and reply-button taps, which the adapter forwards with the row
	 * position.
	 */
	public interface OnReplyActionListener {
		// 消息点击
		abstract void onClickLayout(int position);

		// 点赞
		abstract void onGoodButton(int position, View view);

	}

	// 注册监听
	public void setOnReplyActionListener(OnReplyActionListener listener) {
		this.listener = listener;
	}

}
