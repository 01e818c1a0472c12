/*
 * Two-row RecyclerView adapter for a category screen, where row 0 is a hot-course section and row
 * 1 a latest Q&A section, each holding its own nested RecyclerView. createCategoryHolder inflates
 * a layout per view type and builds an ApiUtil from the parent's context. bindCategoryHolder gives
 * the nested list a fresh LinearLayoutManager and hands off to the matching section binder. Each
 * binder creates its inner adapter once and keeps it in a field shared across binds. It sends a
 * Volley request through the application object only when that adapter has no data and the network
 * is available, and the response fills and refreshes the inner adapter.
 */
package com.obdera.medfy.phone.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.android.volley.toolbox.StringRequest;
import com.obdera.analysis.util.NetUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.ExpandableItem;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.parser.HotCourseParser;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.app.util.ApiUtil;
import com.obdera.medfy.phone.faq.service.FaqResponseParser;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.shopping.ui.ShoppingActivity;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter2 extends RecyclerView.Adapter {

    /**
     * Taken from the parent in createCategoryHolder; binds, dialogs and activity launches all use
     * it, so a holder must be created before any bind.
     */
    private Context context;
    /**
     * Created on the first Q&A bind and reused afterwards, so loaded topics survive rebinds.
     */
    private TopicAdapter topicAdapter;
    /**
     * Created on the first course bind and reused afterwards, so loaded courses survive rebinds.
     */
    private MajorCourseAdapter courseAdapter;
    /**
     * Rebuilt on every holder creation; binds read the list URLs from it.
     */
    private ApiUtil apiUtil;
    /**
     * Wrapper around courseAdapter that adds the footer; it is replaced on every course bind, and
     * the course response refreshes whichever wrapper is current.
     */
    private LRecyclerViewAdapter lRecyclerAdapter;

    @Override
    public int getItemCount() {
        // Fixed at one hot-course row and one Q&A row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to type 1 and position 1 to type 2; these types choose both the layout
        // in createCategoryHolder and the binder in bindCategoryHolder.
        switch (position) {
            case 0://热门课程
                return 1;
            case 1:// 最新问答
                return 2;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryHolder categoryHolder = (CategoryHolder) holder;
        bindCategoryHolder(categoryHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup vg, final int itemType) {
        return createCategoryHolder(vg, itemType);
    }


    public CategoryHolder createCategoryHolder(ViewGroup parent, int itemType) {
        CategoryHolder holder;
        context = parent.getContext();
        // Type 1 gets the course layout; any other type, including 2, gets the Q&A layout.
        if (itemType == 1) {// 热门课程
            View view = LayoutInflater.from(context).inflate(R.layout.course_first_category_layout,
                    parent, false);
            holder = new CourseHolder(view);
        } else {// 最近问答
            View view = LayoutInflater.from(context).inflate(R.layout.course_first_category_new_layout,
                    parent, false);
            holder = new QaHolder(view);
        }
        apiUtil = new ApiUtil(context);
        return holder;
    }

    public void bindCategoryHolder(CategoryHolder holder, int position) {
        // A LayoutManager can belong to only one RecyclerView, so each bind makes a new one.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        holder.recycler.setLayoutManager(manager);
        // The casts below hold because createCategoryHolder built the holder from the same view
        // type.
        switch (getItemViewType(position)) {
            case 1:// 热门课程
                bindCourseSection((CourseHolder) holder);
                break;
            case 2:// 最新问答
                bindQaSection((QaHolder) holder);
                break;
        }
    }

    /**
     * 打开问答
     */
    private void openTopic(TopicItem curTopic, int curIndex, ArrayList<TopicItem> data) {
        // Passes the tapped topic, its index and the whole list, plus fixed type and formId
        // extras; startActivityForResult with request code 100 requires context to be an Activity.
        Intent intent = new Intent(context, WjArticleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", curTopic);
        bundle.putInt("startIndex", curIndex);
        bundle.putParcelableArrayList("list", data);
        bundle.putInt("type", 1);
        bundle.putString("formId", "10");
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 100);
    }


    /**
     * 绑定最新问答
     */
    private void bindQaSection(QaHolder holder) {
        // The topic adapter and its click listener are set up only on the first bind. Later
        // binds reuse them; each holder gets the title and the adapter.
        holder.title.setText("最新问答");
        if (topicAdapter == null) {
            topicAdapter = new TopicAdapter();
            topicAdapter.setOnTopicClickListener(new TopicAdapter.OnTopicClickListener() {
                @Override
                public void onTopicClick(TopicItem curTopic, List<TopicItem> data, int index) {
                    // putParcelableArrayList needs an ArrayList, hence the cast of the list the
                    // topic adapter hands back.
                    openTopic(curTopic, index, (ArrayList<TopicItem>) data);
                }
            });
        }
        holder.recycler.setAdapter(topicAdapter);
        List<TopicItem> topics = topicAdapter.getTopics();
        // Fetches only when nothing is loaded and the network is up, so a rebind after data has
        // arrived sends no new request.
        if ((topics == null || topics.size() == 0) && NetUtil.isNetworkAvailable(context)) {
            String url = apiUtil.getPostListUrl();
            // Method 0 is a Volley GET; the body is delivered as a stream to the parser.
            InputStreamRequest request = new InputStreamRequest(0, url,
                    new Response.Listener<InputStream>() {

                        @Override
                        public void onResponse(InputStream in) {
                            handleQaResponse(in);
                        }

                        public void handleQaResponse(InputStream in) {
                            FaqResponseParser parser = FaqResponseParser.getInstance();
                            List<TopicItem> list = (ArrayList<TopicItem>) parser.parseTopics(context, in,
                                    0,
                                    "mytopics", "", "").getObj();
                            // A null or empty result leaves the adapter unchanged, so the next
                            // bind tries the fetch again.
                            if (list != null && list.size() > 0) {
                                topicAdapter.setTopics(list);
                                topicAdapter.notifyDataSetChanged();
                            }
                        }
                    }, new Response.ErrorListener() {

                // Errors are ignored; the section stays empty until a later bind retries.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            BaseApplication.getInstance().addRequest(request);
        }
    }

    public void clearData() {
        // Both adapters exist only after their sections have been bound once, so this expects both
        // rows to have been bound.
        courseAdapter.setItems(new ArrayList<ExpandableItem>());
        topicAdapter.setTopics(new ArrayList<TopicItem>());
    }

    /**
     * 绑定热门课程
     */
    private void bindCourseSection(CourseHolder holder) {
        holder.title.setText("热门课程");
        // Built with the first course holder's list, which must be an LRecyclerView; later binds
        // reuse it.
        if (courseAdapter == null) {
            courseAdapter = new MajorCourseAdapter(context, (LRecyclerView) holder.recycler);
            courseAdapter.setExpandListener(this);
            courseAdapter.setExpandListener(new MajorCourseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ExpandableRecyclerAdapter.ExpandableItem item) {
                    // Without a login, a dialog's confirm button opens LoginActivity with
                    // ShoppingActivity as CLASS_EXTRA; with a login, the tap goes straight to
                    // ShoppingActivity.
                    if (!PageExtra.isLogin()) {
                        final ExitDialog dialog = new ExitDialog(context);
                        dialog.show();
                        ExitDialog.ExitDialogViews views = dialog.getViews();
                        views.titleView.setText("请先登录");
                        views.confirmButton.setText("登录");
                        dialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("CLASS_EXTRA", ShoppingActivity.class);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        Intent intent = new Intent(context, ShoppingActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        }
        // Expand mode and a new wrapper with an empty-view footer are applied on every bind, not
        // only the first.
        courseAdapter.setExpandMode(1);
        lRecyclerAdapter = new LRecyclerViewAdapter(courseAdapter);
        View emptyView = View.inflate(context, R.layout.empty_view, null);
        lRecyclerAdapter.addFooterView(emptyView);
        holder.recycler.setAdapter(lRecyclerAdapter);
        // Same fetch guard as the Q&A section: only with no items and an available network.
        if (courseAdapter.getItems().size() == 0 && NetUtil.isNetworkAvailable(context)) {
            String url = apiUtil.getHotCourseListUrl();
            StringRequest request = new StringRequest(0,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String courses) {
                    handleCourseResponse(courses);
                }

                public void handleCourseResponse(String courses) {
                    List<ExpandableItem> courseList = HotCourseParser
                            .parseHotCourses(courses);
                    if (courseList != null && courseList.size() > 0) {
                        courseAdapter.setItems(courseList);
                        courseAdapter.expandGroup(0, false);
                        // Refreshes the wrapper rather than courseAdapter, since the wrapper is
                        // what the nested list displays.
                        lRecyclerAdapter.notifyDataSetChanged();
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            BaseApplication.getInstance().addRequest(request);
        }
    }

    /**
     * Common holder type so bindCategoryHolder can set the layout manager on either section's
     * nested list; subclasses assign recycler.
     */
    class CategoryHolder extends RecyclerView.ViewHolder {
        protected RecyclerView recycler;

        public CategoryHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the same view ids as CourseHolder, but inside the Q&A layout.
     */
    class QaHolder extends CategoryHolder {

        TextView title;

        public QaHolder(View itemView) {
            super(itemView);
            recycler = (RecyclerView) itemView.findViewById(R.id.rv_layout);
            title = (TextView) itemView.findViewById(R.id.tv_disitem_name);
        }
    }

    class CourseHolder extends CategoryHolder {

        TextView title;

        public CourseHolder(View itemView) {
            super(itemView);
            recycler = (RecyclerView) itemView.findViewById(R.id.rv_layout);
            title = (TextView) itemView.findViewById(R.id.tv_disitem_name);
        }
    }


}
