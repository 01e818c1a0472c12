/*
 * RecyclerView adapter that shows topics one row each, with title, formatted last time and a
 * replies/views count. The list is handed in with setTopics, and the caller calls
 * notifyDataSetChanged. Rows are capped at ten. Tapping a row reports the topic, the whole list
 * and its position to the registered OnTopicClickListener.
 */
package com.obdera.medfy.phone.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.util.DateFormatter;
import com.obdera.medfy.phone.health.entity.TopicItem;

import java.util.List;

/**
 * Lists at most ten topics.
 */
public class TopicAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Null until setTopics is called; the caller's list is stored by reference.
     */
    private List<TopicItem> topics;
    private OnTopicClickListener listener;

    @Override
    public int getItemCount() {
        // A null list gives zero rows, otherwise the smaller of size and 10: 25 topics show 10
        // rows, 4 topics show 4.
        if (topics == null) return 0;
        if (topics.size() < 10) {
            return topics.size();
        } else {
            return 10;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicHolder topicHolder = (TopicHolder) holder;
        bindItem(topicHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createTopicHolder(parent, viewType);

    }

    public void setOnTopicClickListener(OnTopicClickListener listener) {
        this.listener = listener;
    }

    public void setTopics(List<TopicItem> topics) {
        this.topics = topics;
    }

    public List<TopicItem> getTopics() {
        return topics;
    }

    public TopicHolder createTopicHolder(ViewGroup parent, int itemType) {
        // Captured from the parent for inflating the row layout.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.course_first_new_faq_item,
                parent, false);
        return new TopicHolder(view);
    }

    public void bindItem(TopicHolder holder, final int position) {
        final TopicItem topic = topics.get(position);
        holder.title.setText(topic.getTopicTitle());
        holder.time.setText(DateFormatter.formatDisplayDate(topic.getLastTime()));
        // Shown as replies/views, so 3 replies and 120 views read 3/120.
        holder.replyCount.setText(topic.getReplies() + "/" + topic.getViews());
        // Each bind attaches a new listener capturing this row's topic and position; the full
        // list, not just the ten shown, is passed on.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTopicClick(topic, topics, position);
            }
        });
    }

    class TopicHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView time;
        TextView replyCount;

        public TopicHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_faq_title);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            replyCount = (TextView) itemView.findViewById(R.id.tv_reply_count);
        }
    }

    /**
     * The index refers into the list as the adapter holds it.
     */
    public interface OnTopicClickListener {
        void onTopicClick(TopicItem curTopic, List<TopicItem> data, int index);
    }
}
