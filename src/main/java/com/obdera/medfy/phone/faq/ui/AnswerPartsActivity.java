/*
 * Shows the topics of one forum, received as the serialized "forum" extra, in a pull-to-refresh
 * list, and opens a topic's detail page or the posting page from it. Start-up fills topicList from
 * the local topic cache and, when online, asks TopicPageLoader for a first page. Pages come back
 * asynchronously through messageHandler, tagged 111 for a refresh that replaces the list or 222
 * for a load-more that appends ids not yet shown. topicList is the one list shared by the adapter,
 * the loaders and the detail page, and each change to it in this class is followed by an adapter
 * refresh.
 */
package com.obdera.medfy.phone.faq.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.entity.AnswerForum;
import com.obdera.medfy.phone.faq.favorite.TopicPageLoader;
import com.obdera.medfy.phone.faq.service.AnswerService;
import com.obdera.medfy.phone.faq.service.TopicsService;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.adapter.TopicListAdapter2;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.utils.AppConfig;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问答栏二级页面
 */

public class AnswerPartsActivity extends AppBaseActivity implements android.widget.AdapterView.OnItemClickListener {
    /**
     * Custom list with a pull-to-refresh header and a load-more footer; the footer image and text
     * are set to show whether more pages remain.
     */
    private XListView listView;
    private TopicListAdapter2 adapter;
    /**
     * Backing data for the adapter and the detail page, kept in server order; its last item
     * supplies the time cursor for the next load-more.
     */
    private ArrayList<TopicItem> topicList = new ArrayList<TopicItem>();
    private TopicsService topicsService;
    public Context context;
    /**
     * Replaced in initData by the intent's "forum" extra; initViews and loadTopics read its id and
     * title, so a missing extra leaves null and they fail.
     */
    private AnswerForum forum = new AnswerForum();
    private Button backButton;
    private TextView actionButton;
    private TextView titleView;
    private AnswerService answerService;
    private LinearLayout noDataLayout;
    private LinearLayout loadingLayout;

    private ImageView loadingImage;

    float downX = 0;
    float upX = 0;
    float downY = 0;
    float upY = 0;


    /**
     * Order matters here: initListView binds listView before startLoadingAnimation hides it, and
     * loadInitialData then stops the spinner and shows cached topics before any network page
     * arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListView();
        startLoadingAnimation();
        loadInitialData();
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.nvren_answer_parts_layout);
    }

    @Override
    protected void initData() {
        context = this;
        answerService = new AnswerService(context);
        topicsService = new TopicsService(context);
        // A missing extra yields null, which the cast lets through.
        forum = (AnswerForum) this.getIntent().getSerializableExtra("forum");

        noDataLayout = (LinearLayout) findViewById(R.id.layout_no_my_question);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Appends only items whose topic id is not already listed, comparing each incoming item with
     * the whole list. Example: listed ids {1,2}, incoming {2,3,4} → 3 and 4 are added. A null
     * argument or an empty current list leaves topicList unchanged.
     */
    private void appendNewTopics(ArrayList<TopicItem> items) {
        if (items == null) {
            return;
        }
        // New items are collected separately so topicList is not changed while it is being
        // scanned.
        List<TopicItem> list = new ArrayList<TopicItem>();
        if (topicList.size() > 0) {
            boolean contained;
            for (int i = 0; i < items.size(); i++) {
                contained = false;
                for (int j = 0; j < topicList.size(); j++) {
                    if (items.get(i).getTopicId() == topicList.get(j).getTopicId()) {
                        contained = true;
                        break;
                    }
                }
                if (!contained) {
                    list.add(items.get(i));
                }
            }
            topicList.addAll(list);
            refreshAdapter();
        }
    }

    /**
     * 提示刷新多少条新数据
     */
    private void showNewCountToast(ArrayList<TopicItem> newTopics) {
        // Counts incoming ids missing from the current list, so it must run before the list is
        // replaced. Example: current {1,2}, incoming {2,3,4} → "新获取2条". If the current list is
        // empty, no toast is shown.
        if (topicList.size() > 0) {
            boolean isContain;
            int newCount = 0;
            for (TopicItem newTopic : newTopics) {
                isContain = false;
                for (TopicItem topic : topicList) {
                    if (newTopic.getTopicId() == topic.getTopicId()) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain) {
                    newCount += 1;//这些代表要更新的数量
                }
            }
            if (newCount > 0) {
                new ToastView().toast(AnswerPartsActivity.this, R.drawable.nvren_pop_prompt_btn, "新获取" + newCount + "条");
            } else {
                new ToastView().toast(AnswerPartsActivity.this, R.drawable.nvren_pop_prompt_btn, "已是最新数据");
            }
        }
    }

    /**
     * Maps the message's what code to a toast: 104 shows the load-error prompt and 109 the
     * already-up-to-date prompt. Returns true when one of them was shown, false for any other
     * code.
     */
    private boolean handleLoadError(Message msg) {
        if (msg.what == 104) {
            new ToastView().toast(AnswerPartsActivity.this, R.drawable.nvren_pop_prompt_btn, "加载数据出错，请重试");
            return true;
        } else if (msg.what == 109) {
            new ToastView().toast(AnswerPartsActivity.this, R.drawable.nvren_pop_prompt_btn, "已是最新数据");
            return true;
        }
        return false;
    }

    /**
     * Callback given to TopicPageLoader: obj carries the fetched page as ArrayList<TopicItem> and
     * arg1 the request type from loadTopics (111 refresh, 222 load more). A non-empty page first
     * sets the footer: fewer than 20 items means the last page, so 13 items show the end image and
     * text, while 20 show the pull-up hint. A null or empty page only stops the matching pull
     * animation, shows the end footer and reports what through handleLoadError.
     */
    private MessageSink messageHandler = new MessageSink() {
        @Override
        @SuppressWarnings("unchecked")
        public void sendMessage(Message msg) {
            ArrayList<TopicItem> tempList = (ArrayList<TopicItem>) msg.obj;
            int type = msg.arg1;
            if (tempList != null && tempList.size() > 0) {
                if (tempList.size() < 20) {
                    listView.setFootImg(View.VISIBLE, R.drawable.nvren_refresh_end);
                    listView.setFootText("亲，已是最新数据");
                } else {
                    listView.setFootImg(View.GONE, R.drawable.nvren_refresh_end);
                    listView.setFootText("亲，上拉可以加载更多");
                }
                if (type == 111) {
                    listView.stopRefresh();
                    listView.setFootHintViewVisi(View.VISIBLE);
                    showNewCountToast(tempList);
                    // A refresh replaces the whole list, so items added by earlier load-more calls
                    // are dropped.
                    topicList.clear();
                    topicList.addAll(tempList);
                    if (topicList.isEmpty()) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    refreshAdapter();

                } else if (type == 222) {
                    // The footer animation stops whether or not any item survives deduplication.
                    listView.stopLoadMore();
                    appendNewTopics(tempList);
                }

            } else {
                if (type == 111) {
                    listView.stopRefresh();
                } else if (type == 222) {
                    listView.stopLoadMore();
                }
                listView.setFootHintViewVisi(View.VISIBLE);
                listView.setFootImg(View.VISIBLE, R.drawable.nvren_refresh_end);
                listView.setFootText("亲，已是最新数据");
                if (handleLoadError(msg)) {

                }
            }
        }
    };
    /**
     * Field initializers run top to bottom, so messageHandler must stay declared above this line
     * or a null sink would be passed.
     */
    private TopicPageLoader feedbackRequester = new TopicPageLoader(
            this, messageHandler, "反馈");


    /**
     * Creates and attaches the adapter when there is none; otherwise it hands the adapter the same
     * topicList instance and notifies it so the rows redraw.
     */
    private void refreshAdapter() {

        if (adapter == null) {
            adapter = new TopicListAdapter2(this, topicList,0);
            listView.setAdapter(adapter);
        } else {
            adapter.setTopics(topicList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Offline, it falls back to cached topics only when nothing is listed yet; otherwise it just
     * stops the pull animation of the given type. Online, it builds the signed request parameters
     * and hands them to feedbackRequester, and the result arrives later in messageHandler with
     * arg1 equal to type.
     */
    public void loadTopics(int offset, int type) {
        if (!NetworkUtils.isConnected(context)) {
            // 离线处理
            if (topicList.size() == 0) {
                // Refresh is stopped even when the list is empty, because with an empty list every
                // caller passes 111: onLoadMore only calls with a non-empty list.
                listView.stopRefresh();
                // The cache is read with the fixed value 480, the same value sent as formId to the
                // detail page.
                topicList.addAll(topicsService
                        .getTopics(480, 0));
                adapter.notifyDataSetChanged();
            } else if (type == 111) {
                listView.stopRefresh();
            } else if (type == 222) {
                listView.stopLoadMore();
            }
        } else {
            // 网络状态下处理
            Map<String, String> params = new HashMap<String, String>();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            String applyTime = format.format(date);
            // The key signs the app key joined with today's date as yyyy-MM-dd, and applytime
            // sends that same date, so both must come from the same applyTime value.
            String key = SignUtils.sign(AppConfig.getPkey() + applyTime);
            params.put("pictag", "0");
            params.put("from", "forum");
            String sid = PageExtra.getSid();
            // SID is sent only for a non-null, non-empty session id.
            if (null != sid && !sid.equals("")) {
                params.put("SID", PageExtra.getSid());
            }
            params.put("verifytag   ", "0");
            params.put("newtag   ", "1");

            params.put("forumid", String.valueOf(forum.getForumid()));
            params.put("offset", String.valueOf(0));
            // Load-more uses a time cursor: the last listed item's lastTime is sent as time,
            // URL-encoded with the platform default charset by the one-argument encode. Type 222
            // needs a non-empty list, which onLoadMore checks; otherwise get(-1) throws.
            if (type == 222) {
                // 在不是刷新页面时需要添加上一次处理的time参数
                lastTime = topicList.get(topicList.size() - 1)
                        .getLastTime();
                if (lastTime != null && !lastTime.equals("")) {
                    params.put("time", URLEncoder.encode(lastTime));
                }
            }
            params.put("siteid", SiteIds.siteId);
            // Keep in step with the < 20 last-page test in messageHandler.
            params.put("num", String.valueOf(20));
            params.put("key", key);
            params.put("applytime", applyTime);

            feedbackRequester.loadTopics(0, offset, type, params);
        }
    }

    /**
     * Written by each load-more in loadTopics; null until the first one.
     */
    public String lastTime = null;

    /**
     * Only RESULT_OK is handled. Request 200 comes from openTopicDetail and appends the items
     * returned in the "items" extra. Any other request code, such as 100 from the post page,
     * reloads the first page as a refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                ArrayList<TopicItem> items = data
                        .getParcelableArrayListExtra("items");
                String time = data.getStringExtra("time");
                topicList.addAll(items);
                adapter.notifyDataSetChanged();
            } else {
                loadTopics(0, 111);
            }
        }

    }

    /**
     * Both buttons use this activity as their click listener, and onClick dispatches by view id.
     * The action button reads 提问 except in the forum titled 意见反馈, where it reads 反馈; the title
     * must be non-null for equals.
     */
    @Override
    protected void initViews() {
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // title
        titleView = (TextView) findViewById(R.id.titleTextView);
        titleView.setText(forum.getForumtitle());
        actionButton = (TextView) findViewById(R.id.actionButton);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText("提问");
        if (forum.getForumtitle().equals("意见反馈")) {
            actionButton.setText("反馈");

        }
        loadingLayout = (LinearLayout) findViewById(R.id.ll_progress);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        actionButton.setOnClickListener(this);
    }

    /**
     * Attaches an adapter over topicList at once, so later changes only need notifyDataSetChanged.
     * Pulling down reloads from offset 0 as type 111. Pulling up asks for offset equal to the
     * current size as type 222, and only when something is listed, which loadTopics relies on to
     * read the last item.
     */
    private void initListView() {
        listView = (XListView) this
                .findViewById(R.id.parts_listview_bbs);
        adapter = new TopicListAdapter2(this, topicList, 0);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                loadTopics(0, 111);
            }

            @Override
            public void onLoadMore() {
                if (topicList != null && topicList.size() > 0) {
                    loadTopics(topicList.size(), 222);
                }
            }
        }, 501);
        listView.setAdapter(adapter);
        listView.setSelector(R.color.addnol);
    }

    /**
     * Runs once from onCreate. It shows cached topics at once if nothing is listed, then starts
     * the first network refresh with header progress shown and the footer hint hidden. Offline, it
     * instead shows the end footer and a no-network toast.
     */
    private void loadInitialData() {
        // The spinner is hidden before any data arrives; when online, the list's header progress
        // takes over.
        stopLoadingAnimation();
        if (topicList.size() == 0) {
            //获取离线文件
            topicList.addAll(topicsService
                    .getTopics(480, 0));
            adapter.notifyDataSetChanged();
        }
        if (NetworkUtils.isConnected(context)) {
            listView.showProgressTitle();
            listView.setFootHintViewVisi(View.GONE);
            loadTopics(0, 111);
        } else {
            listView.setFootHintViewVisi(View.VISIBLE);
            listView.setFootImg(View.VISIBLE, R.drawable.nvren_refresh_end);
            listView.setFootText("亲，已是最新数据");
            new ToastView().toast(AnswerPartsActivity.this, R.drawable.nvren_pop_alert_btn, "无网络，请检查您的网络");
        }
    }

    /**
     * Spins loadingImage about its centre, one full turn per 1000 ms at constant speed, repeating
     * Integer.MAX_VALUE times, so it runs until stopLoadingAnimation clears it. listView and
     * loadingImage must already be found.
     */
    private void startLoadingAnimation() {
        loadingLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        RotateAnimation rotate = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);

        rotate.setDuration(1000);
        LinearInterpolator lir = new LinearInterpolator();
        rotate.setInterpolator(lir);
        rotate.setRepeatCount(Integer.MAX_VALUE);
        //Start animating the image
        loadingImage.startAnimation(rotate);
    }

    private void stopLoadingAnimation() {
        loadingLayout.setVisibility(View.GONE);
        loadingImage.clearAnimation();
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void releaseResources() {

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backButton:
                // Same clean-up as onKeyDown, so both ways out clear the clicked marks through
                // answerService before finishing.
                answerService.clearAllClicked();
                finish();
                break;
            case R.id.actionButton:// 发布评论
                Intent intent = new Intent(this,
                        PostActivity.class);
                intent.putExtra("forumid",
                        "" + forum.getForumid());
                intent.putExtra("forumtitle",
                        "" + forum.getForumtitle());
                // Request code 100 falls into onActivityResult's else branch, so a successful post
                // triggers a refresh.
                startActivityForResult(intent, 100);
                break;
        }
    }

    /**
     * Returning true consumes the back key so the default back handling does not also run; other
     * keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            answerService.clearAllClicked();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Position 0 is ignored and position - 1 is passed on, so list positions are one ahead of
     * topicList indices: tapping position 3 opens the detail page at startIndex 2. The item is
     * read from the row's own tag when the row is a TextView, otherwise from its
     * bbs_listitem_title child; a row without a tag is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()) {
            case R.id.parts_listview_bbs:
                if (view != null) {
                    if (position == 0) {

                    } else {
                        TopicItem topicItem = null;
                        if (view instanceof TextView) {
                            topicItem = (TopicItem) view.getTag();

                        } else {
                            topicItem = (TopicItem) ((TextView) view
                                    .findViewById(R.id.bbs_listitem_title))
                                    .getTag();
                        }
                        if (topicItem != null) {
                            // Marks the topic as clicked, then notifies the adapter so the row can
                            // redraw before the detail page opens.
                            answerService.markClicked(topicItem
                                    .getTopicId());
                            adapter.notifyDataSetChanged();
                            openTopicDetail(topicItem, position - 1);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sends the tapped topic, the whole topicList and the start index so the detail page can move
     * through the list. Request code 200 makes onActivityResult append any items it returns.
     */
    private void openTopicDetail(TopicItem item, int position) {
        Intent intent = new Intent(this, WjArticleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", item);
        bundle.putParcelableArrayList("list", topicList);
        bundle.putInt("type", 4);
        bundle.putInt("startIndex", position);
        bundle.putString("formId", String.valueOf(480));
        intent.putExtras(bundle);
        startActivityForResult(intent, 200);
    }

}
