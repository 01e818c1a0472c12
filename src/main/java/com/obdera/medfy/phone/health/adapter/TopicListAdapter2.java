/*
 * Binds TopicItem entries to forum-style rows showing a title, a date, a reply count, a combined
 * count and an image marker. The constructor creates the inflater and two services from the
 * context, and getView relies on all three. In mode 1 the reply service supplies a forum title
 * that is appended to the date, and in every mode the answer service reports whether a topic was
 * clicked, which greys its title and reply count. Rows are recycled through a ViewHolder kept as
 * the view tag. setTopics swaps the list without notifying, so a refresh needs
 * notifyDataSetChanged afterwards.
 */
package com.obdera.medfy.phone.health.adapter;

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

/**
 * 问答列表适配器
 */
@SuppressLint("ResourceAsColor")
public class TopicListAdapter2 extends BaseAdapter {
	private Context context;
	private List<TopicItem> topics;
	private LayoutInflater inflater;
	/**
	 * A single holder field is shared across getView calls and is reassigned on each call before
	 * use.
	 */
	ViewHolder holder = null;
	private int mode;
	private RelpyService replyService;
	private AnswerService answerService;

	public TopicListAdapter2(Context context, List<TopicItem> topics, int mode) {
		this.context = context;
		this.topics = topics;
		this.mode = mode;
		// getView needs a non-null context, because only here are the inflater and both services
		// created.
		if (context != null) {
			this.inflater = LayoutInflater.from(context);
			replyService = new RelpyService(context);
			answerService = new AnswerService(context);
		}

	}
	public void setTopics(List<TopicItem> topics){
		this.topics = topics;
	}
	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.nvren_new_bbs_listitem, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.bbs_listitem_title);
			holder.date = (TextView) convertView
					.findViewById(R.id.bbs_listitem_date);
			holder.replies = (TextView) convertView
					.findViewById(R.id.bbs_listitem_replies);
			holder.image = (ImageView) convertView
					.findViewById(R.id.bbs_listitem_img);
			holder.views = (TextView) convertView
					.findViewById(R.id.bbs_listitem_views);
			// Sets the default reply colour on creation. The unclicked branch below sets it again
			// because a recycled row may have been greyed.
			holder.replies.setTextColor(context.getResources().getColor(
					R.color.textcolor5));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TopicItem topic = topics.get(position);
		if (topic != null) {
			// The title is rendered from HTML, and the topic object is stored in the title view's
			// tag.
			holder.title.setText(Html.fromHtml(topic.getTopicTitle()));
			holder.title.setTag(topic);
			// Shows "/" followed by replies plus views; for example, 3 replies and 40 views give
			// "/43". The reply count alone goes in its own view.
			holder.views.setText("/" + (topic.getReplies() + topic.getViews()));
			holder.replies.setText(topic.getReplies() + "");
			// Only getIsImage equal to 1 shows the image marker; any other value hides it with
			// GONE.
			if (topic.getIsImage() == 1) {
				holder.image.setVisibility(View.VISIBLE);
			} else {
				holder.image.setVisibility(View.GONE);
			}
			// Mode 1 looks up the forum title for each row and shows "time-forumTitle"; other
			// modes show the time alone.
			if (mode == 1) {
				String foamTitle = replyService
						.getForumTitle(topic.getForumId());
				holder.date.setText(NumberParser.formatTime(topic
						.getLastTime()) + "-" + foamTitle);
			} else {
				holder.date.setText(NumberParser.formatTime(topic
						.getLastTime()));
			}
			// Each bind queries the answer service with the topic id as a string. Clicked topics
			// turn grey, and the others get an explicit black title and textcolor5 replies, so
			// colours from a recycled row do not carry over.
			boolean answerClicked = answerService
					.isTopicClicked(String.valueOf(topic.getTopicId()));
			if (answerClicked) {
				holder.title.setTextColor(Color.GRAY);
				holder.replies.setTextColor(Color.GRAY);
			} else {
				holder.title.setTextColor(Color.BLACK);
				holder.replies.setTextColor(context.getResources().getColor(
						R.color.textcolor5));

			}
		}
		return convertView;
	}

	class ViewHolder {
		public TextView title;
		public TextView date;
		public TextView replies;
		public ImageView image;
		public TextView views;
	}

}
