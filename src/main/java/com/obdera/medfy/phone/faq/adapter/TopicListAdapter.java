/*
 * Renders a list of forum topics, one recycled row per TopicItem, in a list the caller can replace
 * with setTopics. Each bind fills in the title from HTML, a reply count, a combined
 * replies-plus-views figure, the forum name looked up through RelpyService, and an image badge.
 * Topics the user has already opened, as recorded by AnswerService, are greyed out. Draft rows
 * show a [草稿] ("draft") label before the forum name in place of the last-post time.
 */
package com.obdera.medfy.phone.faq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.service.AnswerService;
import com.obdera.medfy.phone.faq.service.RelpyService;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.utils.NumberParser;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class TopicListAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	private List<TopicItem> topics;
	TopicViewHolder holder = null;
	private AnswerService answerService;
	private RelpyService replyService;

	/**
	 * When context is null nothing is set, so topics stays null and getCount reports zero.
	 */
	public TopicListAdapter(Context context, List<TopicItem> topics) {
		if (context != null) {
			this.inflater = LayoutInflater.from(context);
			this.topics = topics;
			this.context = context;
			this.answerService = new AnswerService(context);
			this.replyService = new RelpyService(context);
		}
	}

	/**
	 * Only the reference changes; the list redraws once notifyDataSetChanged is called.
	 */
	public void setTopics(List<TopicItem> topics) {
		this.topics = topics;
	}

	@Override
	public int getCount() {
		return (topics != null) ? topics.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nvren_bbs_listitem, null);
			holder = new TopicViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.bbs_listitem_title);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.bbs_listitem_date);
			holder.repliesView = (TextView) convertView
					.findViewById(R.id.bbs_listitem_replies);
			holder.viewCountView = (TextView) convertView
					.findViewById(R.id.bbs_listitem_views);
			holder.imageIcon = (ImageView) convertView
					.findViewById(R.id.bbs_listitem_img);
			convertView.setTag(holder);
		} else {
			holder = (TopicViewHolder) convertView.getTag();
		}

		if (topics != null && !topics.isEmpty()) {
			final TopicItem topic = topics.get(position);
			if (topic != null) {
				holder.titleView.setText(Html.fromHtml(topic.getTopicTitle()));
				holder.titleView.setTag(topic);
				// For 3 replies and 10 views this shows "/13".
				holder.viewCountView.setText("/"
						+ (topic.getReplies() + topic.getViews()));
				holder.repliesView.setText(topic.getReplies() + "");
				// The forum title is looked up by forum id and shown after the date or the draft
				// label.
				String forumName = replyService.getForumTitle(topic
						.getForumId());
				// Topic id 200 marks a draft
				if(topic.getTopicId()==200){
					holder.dateView.setText(Html.fromHtml("<font  color=\""
							+ this.context.getResources().getColor(R.color.textcolor5)
							+ "\">[草稿]</font><font  color=\"gray\">-" + forumName
							+ "</font>"));
				}else{
				// A normal row shows the formatted last-post time, then a dash and the forum name.
				String date = NumberParser.formatTime(topic.getLastTime()) + "-"
				 + forumName;
				 holder.dateView.setText(date);
				 holder.dateView.setTextColor(this.context.getResources().getColor(R.color.gray));
				}
				// An isImage value of 1 shows the picture icon; any other value hides it, which
				// also resets a recycled row.
				if (topic.getIsImage() == 1) {
					holder.imageIcon.setVisibility(View.VISIBLE);
				} else {
					holder.imageIcon.setVisibility(View.GONE);
				}
				// Both branches set the title and reply colours, so a recycled row does not keep
				// the grey of a topic read earlier.
				if (answerService.isTopicClicked(String.valueOf(topic
						.getTopicId()))) {
					holder.titleView.setTextColor(Color.GRAY);
					holder.repliesView.setTextColor(Color.GRAY);
				} else {
					holder.titleView.setTextColor(Color.BLACK);
					holder.repliesView.setTextColor(this.context.getResources().getColor(R.color.textcolor5));
				}
			}

		}
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class TopicViewHolder {
		public TextView titleView;
		public TextView viewCountView;
		public TextView dateView;
		public TextView repliesView;
		public ImageView imageIcon;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
