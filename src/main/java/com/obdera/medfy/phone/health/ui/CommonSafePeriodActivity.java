/*
 * Shows a two-tab screen of forum topics, chosen by the "item" title extra, and opens an article
 * for any row tapped. The editor tab (replyListView, replyItems) and the Q&A tab (topicListView,
 * topicItems) first fill from TopicsService and then ask TopicLoader over the network through
 * requestTopics. Results come back through messageCallback, which replaces a list on action 111
 * (refresh) and appends on 222 (load more). Each list object is shared with its adapter and
 * changed in place. initData must run before initViews, and initViews before onCreate's list
 * setup, because each step reads fields the previous one assigns.
 */
package com.obdera.medfy.phone.health.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.service.AnswerService;
import com.obdera.medfy.phone.faq.service.TopicsService;
import com.obdera.medfy.phone.faq.ui.PostActivity;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.adapter.TopicListAdapter2;
import com.obdera.medfy.phone.health.adapter.TopicListAdapter;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.health.remote.TopicLoader;
import com.obdera.medfy.phone.utils.AppConfig;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonSafePeriodActivity extends BaseActivity {

    private XListView topicListView;
    private XListView replyListView;
    private LinearLayout noDataLayout;
    private Context context;

    /**
     * Backing list for the Q&A tab; the same object is handed to topicAdapter and to
     * WjArticleActivity, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<TopicItem> topicItems = new ArrayList<TopicItem>();
    private ArrayList<TopicItem> replyItems = new ArrayList<TopicItem>();

    /**
     * Not a page counter: requestTopics reads it as its type, where 2 selects the editor forum and
     * 1 the Q&A forum; the tab handlers and loadInitialData set it before each request.
     */
    private int pageNo = 1;
    private int editForumId;
    private int topicForumId;
    /**
     * Forum of the current request; requestTopics overwrites it for type 1 or 2, and openArticle
     * passes it on as "formId".
     */
    public int forumId;

    private String title;
    private boolean replyRefreshing = false;

    private boolean topicRefreshing = false;

    private Button backButton;
    private TextView titleTextView;
    private TextView actionButton;
    private TextView editTab;
    private TextView forumTab;

    private TopicListAdapter replyAdapter;
    private TopicListAdapter2 topicAdapter;
    private TopicsService topicsService;
    private AnswerService answerService;
    /**
     * Which list the last opened article came from (0 Q&A, 1 editor), so onActivityResult knows
     * where to append returned items.
     */
    private int listCode = 0;

    /**
     * Declared before topicLoader so it is already assigned when the field initializer below
     * passes it to the loader.
     */
    private MessageSink messageCallback = new MessageSink() {

        @Override
        public void sendMessage(Message message) {

            // Message fields are reused as a result record: obj holds the items, arg1 the action
            // (111 or 222), arg2 the target list, and what the item count or a negative error
            // code.
            ArrayList<TopicItem> items = (ArrayList<TopicItem>) message.obj;

            int action = message.arg1;

            int srcCode = message.arg2;

            int size = message.what;

            // 请求话题列表结果回调
            if (srcCode == 1) {
                // Requests ask for 20 rows, so fewer than 20 means the server has no more; e.g. a
                // reply of 12 shows the end image and the "already latest" text, while 20 hides
                // the image and invites pulling up.
                if (size < 20) {
                    topicListView.setFootImg(0, R.drawable.nvren_refresh_end);
                    topicListView.setFootText("亲，已是最新数据");
                } else {
                    topicListView.setFootImg(View.GONE,
                            R.drawable.nvren_refresh_end);
                    topicListView.setFootText("亲，上拉可以加载更多");
                }
                // On refresh the new-items toast must be computed before clear(), since it
                // compares against the rows still shown.
                if (action == 111) {
                    topicListView
                            .setFootHintViewVisi(View.VISIBLE);
                    topicListView.stopRefresh();
                    // Error replies still update the footer above; only the list contents are left
                    // untouched.
                    boolean error = handleLoadError(message);
                    if (!error) {
                        if (topicRefreshing) {
                            showNewItemsToast(items, topicItems);
                        }
                        topicItems.clear();
                        topicItems.addAll(items);
                        refreshTopicAdapter();
                    }
                } else if (action == 222) {
                    topicListView.stopLoadMore();
                    boolean error = handleLoadError(message);
                    if (!error) {
                        topicItems.addAll(items);
                        refreshTopicAdapter();
                    }

                }

            } else if (srcCode == 2) {
                if (size < 20) {
                    replyListView.setFootImg(0, R.drawable.nvren_refresh_end);
                    replyListView.setFootText("亲，已是最新数据");
                } else {
                    replyListView.setFootImg(View.GONE,
                            R.drawable.nvren_refresh_end);
                    replyListView.setFootText("亲，上拉可以加载更多");
                }
                if (action == 111) {

                    replyListView.stopRefresh();
                    replyListView
                            .setFootHintViewVisi(View.VISIBLE);
                    boolean error = handleLoadError(message);
                    if (!error) {
                        if (replyRefreshing)
                            showNewItemsToast(items, replyItems);
                        replyItems.clear();
                        replyItems.addAll(items);
                        refreshReplyAdapter();
                    }

                } else if (action == 222) {
                    replyListView.stopLoadMore();
                    boolean error = handleLoadError(message);
                    if (!error) {
                        // Load-more for the editor tab skips rows whose topic id is already
                        // present, unlike the Q&A tab, which appends everything.
                        appendUniqueItems(items);
                    }

                }

            }

        }
    };
    /**
     * Loader that runs requestTopics' queries and reports back through messageCallback.
     */
    private TopicLoader topicLoader = new TopicLoader(this, messageCallback);

    private AdapterView.OnItemClickListener replyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            TopicItem topic;
            // A row may be the title TextView itself or a layout containing it; either way the
            // TopicItem is read from the title view's tag, and rows with no tag are ignored.
            if (view instanceof TextView) {
                topic = (TopicItem) view.getTag();
            } else {
                TextView titleView = (TextView) view
                        .findViewById(R.id.bbs_listitem_title);
                topic = (TopicItem) titleView.getTag();
            }
            if (topic != null) {
                openArticle(topic, 1,
                        replyItems, position);
            }
        }

    };

    private AdapterView.OnItemClickListener topicItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            TopicItem topic;
            if (view instanceof TextView) {
                topic = (TopicItem) view.getTag();
            } else {
                TextView titleView = (TextView) view
                        .findViewById(R.id.bbs_listitem_title);
                topic = (TopicItem) titleView.getTag();
            }
            if (topic != null) {
                // Marks the topic as clicked and redraws the list before leaving, so the row shows
                // its new state on return.
                answerService.markClicked(topic.getTopicId());
                topicAdapter.notifyDataSetChanged();
                openArticle(topic, 0,
                        topicItems, position);
            }
        }

    };

    @Override
    protected void initContentView() {
        setContentView(R.layout.nvren_safe_commen_layout);

    }

    @Override
    protected void initData() {
        // Services need a Context, so they are built here rather than in field initializers.
        this.context = this;
        topicsService = new TopicsService(this.context);
        // title decides the forum ids in initViews, so this must run first; it must be non-null,
        // since initViews calls equals on it.
        title = this.getIntent().getStringExtra("item");
        answerService = new AnswerService(this.context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both list setups use views bound in initViews, and initReplyList reads editTab and
        // forumTab, so views must be bound before this point.
        initReplyList();
        initTopicListView();
        loadInitialData();
    }

    private void initTopicListView() {
        topicListView.setPullLoadEnable(true);
        topicListView.setPullRefreshEnable(true);

        topicListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                topicRefreshing = true;
                // Refresh always starts from offset 0 with action 111; pageNo picks the forum as
                // whichever tab last set it.
                requestTopics(pageNo, 0,
                        111);
            }

            @Override
            public void onLoadMore() {
                // Load-more uses the number of rows already shown as the offset, e.g. 20 rows
                // loaded asks for rows from 20 on; with no rows it does nothing.
                if (topicItems != null && topicItems.size() > 0) {
                    requestTopics(pageNo, topicItems.size(),
                            222);
                }
            }

        }, 502);

        topicListView.setOnItemClickListener(this.topicItemClickListener);

        // The trailing 0 is passed straight to TopicListAdapter2; its meaning lies in that class.
        topicAdapter = new TopicListAdapter2(this, topicItems, 0);
        topicListView.setAdapter(topicAdapter);
        topicListView.setFootHintViewVisi(View.GONE);
        topicListView.setSelector(R.color.addnol);

    }

    private void initReplyList() {

        replyListView.setPullLoadEnable(true);
        replyListView.setPullRefreshEnable(true);

        replyListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                replyRefreshing = true;
                requestTopics(pageNo, 0,
                        111);
            }

            @Override
            public void onLoadMore() {
                if (replyItems != null && replyItems.size() > 0) {
                    requestTopics(pageNo, replyItems.size(),
                            222);
                }
            }

        }, 501);

        replyListView.setOnItemClickListener(this.replyItemClickListener);
        replyAdapter = new TopicListAdapter(this, replyItems);
        replyListView.setAdapter(replyAdapter);
        replyListView.setSelector(R.color.addnol);
        // The editor tab starts selected: red text on it, black on the Q&A tab, matching
        // loadInitialData showing the reply list.
        editTab.setTextColor(getResources().getColor(R.color.litterred));
        forumTab.setTextColor(getResources().getColor(R.color.black));
        topicListView.setSelector(R.color.addnol);
    }

    @Override
    protected void releaseResources() {

    }

    private void loadInitialData() {
        // Fills the editor list from TopicsService before checking the network, so the tab still
        // has content offline.
        if (replyItems.size() == 0) {// 初始化
            replyItems.addAll(topicsService.getTopics(editForumId, 0));
            replyAdapter.notifyDataSetChanged();
        }
        topicListView.setVisibility(View.GONE);
        if (NetworkUtils.isNetworkAvailable(context)) {
            // pageNo 2 makes requestTopics query editForumId with pictag 1.
            pageNo = 2;
            forumId = editForumId;
            replyListView.setVisibility(View.VISIBLE);
            replyListView.showProgressTitle();
            replyListView
                    .setFootHintViewVisi(View.GONE);
            requestTopics(pageNo, 0,
                    111);

        } else {
            // Offline: show the stored rows if there are any, otherwise the empty-state layout,
            // and tell the user there is no network.
            if (replyItems.size() > 0) {
                replyListView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            } else {
                replyListView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
            ToastView toast = new ToastView();
            toast.toast(this, R.drawable.nvren_pop_alert_btn, "无网络，请检查您的网络");
        }

    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        forumTab.setOnClickListener(this);
        editTab.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {

        topicListView = (XListView) findViewById(R.id.frame_listview_bbs);
        replyListView = (XListView) findViewById(R.id.frame_listview_bjbbs);
        noDataLayout = (LinearLayout) findViewById(R.id.layout_no_my_question);

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        backButton = (Button) findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);

        actionButton = (TextView) findViewById(R.id.actionButton);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText("提问");

        editTab = (TextView) findViewById(R.id.froum_bianji);
        forumTab = (TextView) findViewById(R.id.froum_luntan);

        editTab.setTextColor(getResources().getColor(R.color.litterred));
        // Each known title fixes an editor forum and a Q&A forum, e.g. "经期健康" gives editForumId
        // 474 and topicForumId 470. Two titles share Q&A forum 468. Any other title leaves both
        // ids at 0 and the tab labels unchanged.
        if (title.equals("经期健康")) {
            editForumId = 474;
            topicForumId = 470;
            editTab.setText("经期健康");
            forumTab.setText("寻诊•问答");
        } else if (title.equals("美肤攻略")) {
            editForumId = 475;
            topicForumId = 467;
            editTab.setText("美肤攻略");
            forumTab.setText("美肤•问答");
        } else if (title.equals("避孕常识")) {
            editForumId = 477;
            topicForumId = 468;
            editTab.setText("避孕常识");
            forumTab.setText("孕育•问答");
        } else if (title.equals("受孕常识")) {
            editForumId = 476;
            topicForumId = 468;
            editTab.setText("受孕常识");
            forumTab.setText("孕育•问答");
        } else if (title.equals("饮食调理")) {
            editForumId = 478;
            topicForumId = 472;
            editTab.setText("饮食调理");
            forumTab.setText("调理•问答");
        }
    }

    @Override
    protected void initEvents() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backButton:
                // Clicked marks are dropped on leaving, the same as the hardware back key in
                // onKeyDown.
                answerService.clearAllClicked();
                this.finish();
                break;
            case R.id.actionButton: {
                Intent intent = new Intent(this, PostActivity.class);
                // New posts go to the Q&A forum of this screen, sent as a string id with an empty
                // title.
                intent.putExtra("forumid", topicForumId + "");
                intent.putExtra("forumtitle", "");
                startActivity(intent);
                break;
            }
            case R.id.froum_bianji:
                forumId = editForumId;
                editTab.setTextColor(getResources().getColor(
                        R.color.litterred));
                titleTextView.setText(editTab.getText().toString());
                forumTab.setTextColor(getResources().getColor(R.color.black));
                pageNo = 2;
                topicListView.setVisibility(View.GONE);
                replyListView.setVisibility(View.VISIBLE);
                // Switching back reuses already loaded editor rows; a request is made only when
                // the list is empty.
                if (replyItems.isEmpty()) {
                    requestTopics(pageNo, 0,
                            111);
                }
                break;
            case R.id.froum_luntan:
                forumId = topicForumId;
                titleTextView.setText(forumTab.getText().toString());
                editTab.setTextColor(getResources().getColor(R.color.black));
                forumTab.setTextColor(getResources()
                        .getColor(R.color.litterred));
                pageNo = 1;
                topicListView.setVisibility(View.VISIBLE);
                replyListView.setVisibility(View.GONE);
                // Unlike the editor tab, the Q&A tab is rebuilt every time it is selected.
                loadTopicTab();
                break;
            default:
                break;
        }
    }

    private void loadTopicTab() {
        // The list is emptied first, so the size check that follows always passes and stored rows
        // for topicForumId are reloaded each time.
        topicItems.clear();
        if (topicItems.size() == 0) {
            topicItems.addAll(topicsService.getTopics(topicForumId, 0));
            topicAdapter.notifyDataSetChanged();
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Re-setting the adapter makes the list redraw from the refilled topicItems before the
            // network reply arrives.
            topicListView.setAdapter(topicAdapter);
            topicListView.showProgressTitle();
            topicListView
                    .setFootImg(View.GONE, R.drawable.nvren_refresh_end);
            requestTopics(pageNo, 0,
                    111);
        } else {
            if (topicItems.size() > 0) {
                topicListView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            } else {
                topicListView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
            replyListView.setVisibility(View.GONE);
            ToastView toast = new ToastView();
            toast.toast(this, R.drawable.nvren_pop_alert_btn, "无网络，请检查您的网络");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            // 100 is the request code openArticle uses; the article screen returns items to add to
            // the list it was opened from.
            if (requestCode == 100) {
                ArrayList<TopicItem> items = data
                        .getParcelableArrayListExtra("items");
                data.getStringExtra("time");
                switch (listCode) {
                    case 0:
                        topicItems.addAll(items);
                        topicAdapter.notifyDataSetChanged();
                        break;
                    // Case 1 has no break and falls into default, which only breaks, so the result
                    // is the same.
                    case 1:
                        replyItems.addAll(items);
                        replyAdapter.notifyDataSetChanged();
                    default:
                        break;
                }


            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens the article viewer with the tapped topic and its whole list so the viewer can page
     * through it. code is stored in listCode for onActivityResult.
     */
    private void openArticle(TopicItem topic, int code,
                             ArrayList<TopicItem> items, int index) {
        Intent intent = new Intent(this, WjArticleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topic);
        bundle.putParcelableArrayList("list", items);
        bundle.putInt("type", 5);
        bundle.putString("formId", String.valueOf(forumId));
        // List positions are shifted by one, so position 1 maps to startIndex 0.
        bundle.putInt("startIndex", index - 1);
        intent.putExtras(bundle);
        intent.putExtra("code", code);
        listCode = code;
        startActivityForResult(intent, 100);

    }

    /**
     * Counts fetched items whose topic id is not yet shown; e.g. shown ids {1,2,3} and fetched
     * {2,3,4,5} gives 2 and the toast "新获取2条". With an empty current list it shows nothing.
     */
    private void showNewItemsToast(ArrayList<TopicItem> items,
                                   List<TopicItem> topicItems) {
        if (topicItems.size() > 0) {

            int count = 0;

            for (TopicItem topic : items) {
                boolean found = false;
                for (TopicItem topic2 : topicItems) {
                    if (topic.getTopicId() == topic2.getTopicId()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    count++;
                }
            }
            if (count > 0) {
                ToastView toast = new ToastView();
                toast.toast(this, R.drawable.nvren_pop_prompt_btn, "新获取"
                        + count + "条");
            } else {
                ToastView toast = new ToastView();
                toast.toast(this, R.drawable.nvren_pop_prompt_btn, "已是最新数据");
            }
        }
    }

    /**
     * Appends only fetched items with unseen topic ids, e.g. shown {1,2} and fetched {2,3} adds 3.
     * Nothing is added when either list is empty.
     */
    private void appendUniqueItems(ArrayList<TopicItem> items) {
        if (items.size() > 0) {
            List<TopicItem> tmpItems = new ArrayList<TopicItem>();
            if (replyItems.size() > 0) {

                for (int i = 0; i < items.size(); i++) {
                    boolean found = false;
                    for (int j = 0; j < replyItems.size(); j++) {
                        if (items.get(i).getTopicId() == replyItems.get(j)
                                .getTopicId()) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        tmpItems.add(items.get(i));
                    }
                }
                replyItems.addAll(tmpItems);
                refreshReplyAdapter();
            }
        }

    }

    /**
     * Returns true when what carries an error code: -1 is a load failure, -2 is no newer data.
     * Both show a toast, and the caller then skips updating the list.
     */
    private boolean handleLoadError(Message message) {

        if (message.what == -1) {
            ToastView toast = new ToastView();
            toast.toast(this, R.drawable.nvren_pop_prompt_btn, "加载数据出错，请重试");
            return true;
        } else if (message.what == -2) {
            ToastView toast = new ToastView();
            toast.toast(this, R.drawable.nvren_pop_prompt_btn, "已是最新数据");
            return true;
        }
        return false;
    }

    /**
     * Builds the signed query for TopicLoader. type 2 targets the editor forum with pictag 1, type
     * 1 the Q&A forum with pictag 0, and any other value keeps the current forumId and sends
     * neither pictag nor from. offset is how many rows are already loaded, and action is handed on
     * unchanged so the reply can be routed.
     */
    public void requestTopics(int type, final int offset, final int action) {

        Map<String, String> params = new HashMap<String, String>();
        String pkey = "";
        String applyTime = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        applyTime = sdf.format(date);
        // The key signs the configured pkey joined with today's date in yyyy-MM-dd form, and the
        // same date string is sent as applytime.
        pkey = SignUtils
                .sign(AppConfig.getPkey() + applyTime);
        String updateTime = null;
        if (type == 2) {
            forumId = editForumId;
            params.put("pictag", "1");
            params.put("from", "forum");
        } else if (type == 1) {
            forumId = topicForumId;
            params.put("pictag", "0");
            params.put("from", "forum");
        }
        params.put("offset", String.valueOf(offset));
        String sid = PageExtra.getSid();
        // The session id is sent only when one is present and non-empty.
        if (sid != null && !sid.equals("")) {
            params.put("SID", PageExtra.getSid());
        }
        params.put("verifytag", "0");
        params.put("newtag", "1");
        params.put("forumid", forumId + "");
        if (action == 222) {
            if (updateTime != null && !updateTime.equals("")) {
                params.put("time", URLEncoder.encode(updateTime));
            }
        }
        params.put("siteid", SiteIds.siteId);
        // The page size of 20 matches the size < 20 end-of-data check in messageCallback.
        params.put("num", String.valueOf(20));
        params.put("key", pkey);
        params.put("applytime", applyTime);
        topicLoader.loadTopics(type, offset, action, params);
    }

    private void refreshReplyAdapter() {

        // Creates and attaches an adapter if none exists; otherwise it hands over the same
        // replyItems list and redraws.
        if (replyAdapter == null) {
            replyAdapter = new TopicListAdapter(this, replyItems);
            replyListView.setAdapter(replyAdapter);
        } else {
            replyAdapter.setTopics(replyItems);
            replyAdapter.notifyDataSetChanged();
        }
    }

    private void refreshTopicAdapter() {

        // Same pattern as refreshReplyAdapter, for the Q&A list.
        if (topicAdapter == null) {
            topicAdapter = new TopicListAdapter2(this, topicItems, 0);
            topicListView.setAdapter(topicAdapter);
        } else {
            topicAdapter.setTopics(topicItems);
            topicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, clearing clicked marks and finishing directly, so it does
        // not reach onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.answerService.clearAllClicked();
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
