/*
 * Shows a user's topics in a pull-to-refresh, load-more XListView and opens a topic's article
 * screen on tap. Becoming visible calls requestData. If preferences hold no forum ids, it first
 * runs ForumListLoader, whose message 100 calls requestData again; otherwise TopicListLoader
 * fetches a page. Both loaders report back through requestListener, and one shared list,
 * list_bbs_ata, backs the adapter. A refresh replaces that list, load-more appends only unseen
 * topic ids, and results from the article screen (request code 200) are appended.
 */
package com.obdera.medfy.phone.faq.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.adapter.TopicListAdapter;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.favorite.ForumListLoader;
import com.obdera.medfy.phone.faq.favorite.TopicListLoader;
import com.obdera.medfy.phone.faq.service.AnswerService;
import com.obdera.medfy.phone.faq.service.TopicsService;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ValidFragment is suppressed because the class also has a constructor with arguments, which lint
 * flags for fragments.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class OtherQuestionView extends Fragment {

    private View rootView;
    private Context activity;
    private LinearLayout answers_no_question_layout;
    private TopicsService topicsService;
    private XListView myquestion_listview;
    private TopicListAdapter adapter_mybbs;
    // The same instance is handed to the adapter, so mutating it and calling notifyDataSetChanged
    // is enough to update the list on screen.
    private ArrayList<TopicItem> list_bbs_ata = new ArrayList<TopicItem>();
    private String time = "";
    private TopicListLoader answerCommonRequest;
    private ForumListLoader forumsRequest;
    private ToastView toastView;
    // Read from preferences in requestData before each load and sent, with ",480" appended, as the
    // forumid parameter.
    private String FORUMID;
    private AnswerService answerService;
    private String uid;

    // Only the two-argument constructor sets uid. After the no-argument constructor, onAttach sets
    // activity, the services and the toast view. The methods below read those fields.
    public OtherQuestionView() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The null check keeps services built by the two-argument constructor. After a plain
        // re-instantiation, activity is still null here, so they are created now.
        if (this.activity == null) {
            this.activity = activity;
            this.topicsService = new TopicsService(activity);
            this.answerService = new AnswerService(activity);
            this.toastView = new ToastView();
        }
    }

    public OtherQuestionView(Activity activity, String uid) {
        this.activity = activity;
        this.topicsService = new TopicsService(activity);
        this.answerService = new AnswerService(activity);
        this.toastView = new ToastView();
        this.uid = uid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.nvren_myquestion_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.rootView = view;
        answers_no_question_layout = (LinearLayout) rootView.findViewById(R.id.layout_no_my_question);
        myquestion_listview = (XListView) rootView.findViewById(R.id.myquestion_listview);
        adapter_mybbs = new TopicListAdapter(activity, list_bbs_ata);
        myquestion_listview.setAdapter(adapter_mybbs);
        initAllBbsListView();
        // No request is made here, even with a network; fetching waits for
        // setUserVisibleHint(true). Here only the progress title is shown and the footer hidden.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            myquestion_listview.showProgressTitle();
            myquestion_listview.setFootHintViewVisi(View.GONE);
            myquestion_listview.setFootImg(View.GONE, R.drawable.nvren_refresh_end);
        } else {
            ToastView toastView = new ToastView();
            toastView.toast((Activity) activity, R.drawable.nvren_pop_alert_btn, "无网络，请检查您的网络");
            // On a first creation the list is empty, so the empty-state layout replaces the list.
            // A retained non-empty list instead gets the "latest data" footer.
            if (list_bbs_ata != null && !list_bbs_ata.isEmpty()) {
                showFooter();
            } else {
                answers_no_question_layout.setVisibility(LinearLayout.VISIBLE);
                myquestion_listview.setVisibility(View.GONE);
            }

        }
        setListener();

        super.onViewCreated(view, savedInstanceState);


    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {


        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onAttach, when activity and answerService are still null, so
        // nothing is done then.
        if (activity == null) {
            return;
        }


        // Each time the page becomes visible it reloads from scratch. Hiding it clears the clicked
        // marks set in the item click handler.
        if (isVisibleToUser) {
            requestData();
        } else {
            answerService.clearAllClicked();
        }
    }


    private void initAllBbsListView() {
        myquestion_listview.setPullLoadEnable(true);
        myquestion_listview.setPullRefreshEnable(true);
        myquestion_listview.setSelector(R.color.addnol);
        myquestion_listview
                .setXListViewListener(new XListView.IXListViewListener() {

                    @Override
                    public void onRefresh() {
                        // Refresh asks for offset 0 in mode 111. Load-more uses the current list
                        // size as offset in mode 222. The mode comes back as arg1 of message 102
                        // and picks replace or append.
                        netAllTopics(107, 0, 111);
                    }

                    @Override
                    public void onLoadMore() {
                        netAllTopics(107, list_bbs_ata.size(),
                                222);
                    }
                }, 501);
    }


    private void requestData() {
        // With no stored forum ids, forums are loaded first, and message 100 re-enters this
        // method. If the ids are still empty then, another forum load starts.
        FORUMID = MedfyPreferences.getInstance().getAllFormIds();
        if (StringUtils.isEmpty(FORUMID)) {
            fillDataForums();
        } else {
            fillDataTopics();
        }

    }

    private void fillDataForums() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // The loader is created once with requestListener and reused for later loads.
            if (forumsRequest == null) {
                forumsRequest = new ForumListLoader(activity, requestListener);
            }
            forumsRequest.loadForums();
        } else {
            toastView.toast((Activity) activity, R.drawable.nvren_pop_alert_btn, "无网络，请检查您的网络");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 200 matches the request code used when an item is tapped. The returned "items" list
        // is appended without the duplicate check that load-more applies.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    ArrayList<TopicItem> arrayListExtra = data
                            .getParcelableArrayListExtra("items");
                    list_bbs_ata.addAll(arrayListExtra);
                    fillBBSltData();
                    break;
            }
        }
    }

    private void fillDataTopics() {
        // Unlike fillDataForums, a missing network is silent here: no toast and no request.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            netAllTopics(107, 0, 111);
        }
    }

    private void netAllTopics(int mtheard, int offset, int mode) {
        Map<String, String> eParams = new HashMap<String, String>();
        String systemTime = TimeUtil.getCurrentTime();
        // The key signs the configured pkey plus the same timestamp that is sent as applytime, so
        // both must come from this one systemTime value.
        String key = SignUtils.sign(AppConfig.getPkey() + systemTime);
        eParams.put("from", "mytopics");
        // A uid given to the constructor takes precedence over PageExtra.getUid(), and the chosen
        // value is sent as both uid and SID.
        if (StringUtils.isNotEmpty(uid)) {
            eParams.put("uid", uid);
            eParams.put("SID", uid);
        } else {
            eParams.put("uid", PageExtra.getUid());
            eParams.put("SID", PageExtra.getUid());
        }

        eParams.put("pictag", "0");
        eParams.put("verifytag", "0");
        eParams.put("newtag", "1");
        eParams.put("forumid", FORUMID + ",480");
        eParams.put("offset", String.valueOf(offset));
        // 加载更多时带上最后一条的时间
        if (mode == 222 && list_bbs_ata.size() > 0) {
            eParams.put("time",
                    list_bbs_ata.get(list_bbs_ata.size() - 1).getLastTime());
        }
        eParams.put("siteid", SiteIds.siteId);
        // The page size of 20 is the threshold message 102 uses to decide whether more pages may
        // exist.
        eParams.put("num", String.valueOf(20));
        eParams.put("key", key);
        eParams.put("applytime", systemTime);
        if (answerCommonRequest == null) {
            answerCommonRequest = new TopicListLoader(activity, requestListener);
        }
        answerCommonRequest.loadTopics(mtheard, offset, mode, eParams, FORUMID, 0);
    }


    private MessageSink requestListener = new MessageSink() {
        @Override
        public void sendMessage(Message message) {// handleMessage更新ui操作
            // Codes: 100 reruns requestData; 104 stops both indicators and shows the end footer;
            // 109 does the same and also toggles the empty state; 102 carries a topic list in obj
            // and the load mode in arg1.
            switch (message.what) {
                case 100:
                    requestData();
                    break;
                case 104:
                    myquestion_listview.stopLoadMore();
                    myquestion_listview.stopRefresh();
                    showFooter();
                    break;

                case 109:
                    int way = message.arg1;// 刷新方式
                    showFooter();
                    showViewVisiblity();
                    myquestion_listview.stopLoadMore();
                    myquestion_listview.stopRefresh();
                    break;


                case 102:
                    time = "";
                    ArrayList<TopicItem> list = (ArrayList<TopicItem>) message.obj;
                    int maction = message.arg1;
                    // An empty or null page leaves list_bbs_ata untouched and only updates the
                    // empty-state visibility.
                    if (list == null || list.isEmpty()) {
                        showViewVisiblity();
                        break;
                    }

                    // A page shorter than the 20 requested is treated as the last one (for
                    // example, 7 items shows "latest data"). A full page of 20 shows the pull-up
                    // hint instead.
                    if (list.size() < 20) {
                        showFooter();
                    } else {
                        myquestion_listview.setFootImg(View.GONE, R.drawable.nvren_refresh_end);
                        myquestion_listview.setFootHintViewVisi(View.VISIBLE);
                        myquestion_listview.setFootText("亲，上拉可以加载更多");
                    }

                    // 下拉刷新操作
                    if (maction == 111) {
                        // Refresh discards everything loaded so far and keeps only this first
                        // page.
                        myquestion_listview.stopRefresh();
                        list_bbs_ata.clear();
                        list_bbs_ata.addAll(list);
                        fillBBSltData();
                    } else if (maction == 222) {// 上拉加载更多
                        // Load-more appends through isMyTopicExit, which drops topics whose id is
                        // already shown.
                        myquestion_listview.stopLoadMore();
                        // 我的问吧里是否已经包含了话题
                        isMyTopicExit(list);

                    }
                    // Re-registering replaces the earlier click listener with an equivalent one.
                    setListener();
                    showViewVisiblity();

                    break;

            }
        }
    };


    // Each incoming item is compared by topic id (with ==) against every current item, and only
    // unmatched ones are appended. For example, current ids {1,2,3} and a page {3,4} add only 4.
    // When the current list is empty, nothing is appended.
    private void isMyTopicExit(ArrayList<TopicItem> items) {
        if (items != null) {
            List<TopicItem> topicLists = new ArrayList<TopicItem>();
            if (list_bbs_ata.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    boolean itemExist = false;
                    for (int j = 0; j < list_bbs_ata.size(); j++) {
                        if (items.get(i).getTopicId() == list_bbs_ata.get(j)
                                .getTopicId()) {
                            itemExist = true;
                            break;
                        }
                    }
                    if (!itemExist) {
                        topicLists.add(items.get(i));
                    }
                }
                list_bbs_ata.addAll(topicLists);

                fillBBSltData();
            }
        }
    }

    private void fillBBSltData() {
        // The adapter is null only if this runs before onViewCreated. Otherwise the same list is
        // re-set and the adapter notified.
        if (adapter_mybbs == null) {
            adapter_mybbs = new TopicListAdapter(activity, list_bbs_ata);
            myquestion_listview.setAdapter(adapter_mybbs);
        } else {
            adapter_mybbs.setTopics(list_bbs_ata);
            adapter_mybbs.notifyDataSetChanged();
        }
    }

    private void showFooter() {
        // Shows the end image and the "已是最新数据" text, meaning no further pages are expected.
        myquestion_listview.setFootImg(
                View.VISIBLE,
                R.drawable.nvren_refresh_end);
        myquestion_listview.setFootHintViewVisi(View.VISIBLE);
        myquestion_listview.setFootText("亲，已是最新数据");
    }

    private void setListener() {
        myquestion_listview
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (list_bbs_ata == null || list_bbs_ata.size() == 0) {
                            return;
                        }
                        // listview有头部
                        if (position < 1) {
                            return;
                        }
                        adapter_mybbs.notifyDataSetChanged();
                        TopicItem item = list_bbs_ata.get(position - 1);
                        if (item != null) {
                            // The topic is marked clicked before the article opens. These marks
                            // are cleared when the page is hidden.
                            answerService.markClicked(item.getTopicId());
                            Intent intent = new Intent(activity, WjArticleActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("topic", item);
                            // The whole list and startIndex are passed along with the tapped
                            // topic. The host Activity starts the screen with request code 200,
                            // the code onActivityResult handles.
                            bundle.putParcelableArrayList("list", list_bbs_ata);
                            bundle.putInt("type", -2);
                            bundle.putInt("startIndex", position - 1);
                            intent.putExtras(bundle);
                            ((Activity) activity).startActivityForResult(intent, 200);
                        } else {
                            Toast.makeText(activity, "点击数据为空",
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the field's ToastView is cancelled, not the local one created in onViewCreated.
        if (toastView != null) {
            toastView.cancle();
        }
    }


    private void showViewVisiblity() {
        // An empty list shows the no-question layout and hides the list. A non-empty list, or a
        // null one, shows the list.
        if (list_bbs_ata != null && list_bbs_ata.size() < 1) {
            answers_no_question_layout.setVisibility(LinearLayout.VISIBLE);
            myquestion_listview.setVisibility(View.GONE);
        } else {
            answers_no_question_layout.setVisibility(LinearLayout.GONE);
            myquestion_listview.setVisibility(View.VISIBLE);
        }
    }

}
