/*
 * Shows a user's topic list in a pull-to-refresh XListView inside a fragment, loading pages
 * through ForumTopicLoader and reacting to the results in requestListener. Becoming visible starts
 * a load of the first page; pulling down reloads it and pulling up requests more from the current
 * list size onward. Every result lands in list_bbs_ata, which the adapter displays directly, and
 * showViewVisiblity swaps between the list and an empty-state layout. Tapping a row opens
 * WjArticleActivity for a result, and topics it returns are appended to the same list.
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

import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.favorite.ForumListLoader;
import com.obdera.medfy.phone.faq.favorite.ForumTopicLoader;
import com.obdera.medfy.phone.faq.service.AnswerService;
import com.obdera.medfy.phone.faq.service.TopicsService;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.adapter.TopicListAdapter2;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.health.handler.MessageDispatcher;
import com.obdera.medfy.phone.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "ValidFragment" })
public class TaCollectView extends Fragment {
	private View rootView;
	private Context activity;
	private ArrayList<TopicItem> topicItems = new ArrayList<TopicItem>();
	private XListView myquestion_listview;
	private String FORUMID;
	public static final int LISTVIEW_LOADMORE = 1;
	// Backing list shared by the adapter, the loader callbacks, row clicks and onActivityResult;
	// it is a field, so it keeps its items when the view is rebuilt.
	private ArrayList<TopicItem> list_bbs_ata = new ArrayList<TopicItem>();
	private TopicListAdapter2 adapter_mybbs;
	private LinearLayout answers_no_question_layout;
	private TopicsService topicsService;

	private ToastView toastView;
	private String uid;
	private ForumTopicLoader collectRequest;
	private ArrayList<TopicItem> darfts = new ArrayList<TopicItem>();
	private ForumListLoader forumsRequest;
	private AnswerService answerService;
	private String time = ""; 

	public TaCollectView() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs setup only when the two-argument constructor has not already done it. Its values
		// are therefore kept, and otherwise uid is read from the host Activity's intent extra
		// "uid".
		if (this.activity == null) {
			this.activity = activity;
			topicsService = new TopicsService(activity);
			answerService = new AnswerService(activity);
			toastView = new ToastView();
			uid = activity.getIntent().getStringExtra("uid");
		}
	}

	public TaCollectView(Activity activity,String uid) {
		this.activity = activity;
		topicsService = new TopicsService(activity);
		answerService = new AnswerService(activity);
		toastView = new ToastView();
		this.uid=uid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nvren_tacollect_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		rootView = view;
		answers_no_question_layout = (LinearLayout) rootView
				.findViewById(R.id.layout_no_my_question);
		myquestion_listview = (XListView) rootView
				.findViewById(R.id.myquestion_listview);
		adapter_mybbs = new TopicListAdapter2(activity, list_bbs_ata, 0);
		myquestion_listview.setAdapter(adapter_mybbs);

		initAllBbsListView();
		// With a network the list shows its progress title and hides the footer until results
		// arrive. Without one, it shows the footer if items survive from an earlier view, or
		// otherwise the empty layout.
		if (NetworkUtils.isNetworkConnected(activity)) {
			myquestion_listview.showProgressTitle();
			myquestion_listview.setFootHintViewVisi(View.GONE);
			myquestion_listview.setFootImg(View.GONE,
					R.drawable.nvren_refresh_end);
		} else {
			toastView.toast((Activity) activity, R.drawable.nvren_pop_alert_btn,
					"无网络，请检查您的网络");
			if (list_bbs_ata != null && list_bbs_ata.size() > 0) {
				showFooter();
			} else {
				answers_no_question_layout.setVisibility(View.VISIBLE);
				myquestion_listview.setVisibility(View.GONE);
			}
		}
		setListener();
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible triggers a fresh load. Becoming hidden stores the current time in
		// preferences and clears the clicked state kept by AnswerService.
		if (isVisibleToUser) {
			requestData();
		}else{
			String currentTime = TimeUtil.getCurrentTime();
			MedfyPreferences.getInstance().setAnswerQuestTime(
					currentTime);
			answerService.clearAllClicked();
		}
	}

	/**
	 * 下拉刷新和加载更多设置
	 */
	private void initAllBbsListView() {

		myquestion_listview.setPullLoadEnable(true);
		myquestion_listview.setPullRefreshEnable(true);
		myquestion_listview.setSelector(R.color.addnol);
		// Registers the pull listener with 500 as the XListView's second argument.
		myquestion_listview.setXListViewListener(listViewListener, 500);
	}

	/**
	 * 请求网络数据
	 */
	private void requestData() {
		initMyCollectListView();
	}

	/** 下载论坛帖子数据 */
	private void initMyCollectListView() {
		// Reads the stored forum ids before loading, and fetches forums as well when any are
		// stored. A later message with what 1 replaces FORUMID, so only later refreshes and
		// load-mores use the new value.
		FORUMID = MedfyPreferences.getInstance().getAllFormIds();
		 collectRequest = new ForumTopicLoader(
				requestListener, activity);
		// uid must hold a decimal integer, because Integer.valueOf throws on null or on other
		// text.
		collectRequest.setUserId(Integer.valueOf(uid));
		if (!StringUtils.isEmpty(FORUMID)) {
			collectRequest.loadForums();
		}
		collectRequest.loadTopics(0, 0, FORUMID);

	}

	// Both callbacks use collectRequest, which exists only after initMyCollectListView has run
	// once, that is, after the fragment has first become visible.
	XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			collectRequest.loadTopics(0, 0, FORUMID);
		}

		@Override
		public void onLoadMore() {
			// The current size is passed as the start offset: with 40 topics shown, the next
			// request is loadTopics(40, 1, FORUMID).
			collectRequest.loadTopics(list_bbs_ata.size(), 1, FORUMID);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接收详情页回传数据
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 200 is the request code used when a row opens WjArticleActivity. Returned items are
			// appended without the duplicate check used on load-more.
			case 200:
				ArrayList<TopicItem> items = data
						.getParcelableArrayListExtra("items");
				list_bbs_ata.addAll(items);
				fillBBSltData();
				break;
			}
		}
	}

	/**
	 * <p>
	 * 填充ListView 显示数据
	 * </p>
	 */
	private void fillBBSltData() {
		if (adapter_mybbs == null) {
			adapter_mybbs = new TopicListAdapter2(activity, list_bbs_ata, 0);
			myquestion_listview.setAdapter(adapter_mybbs);
		} else {
			// The same list instance is passed back, so the adapter only needs a redraw.
			adapter_mybbs.setTopics(list_bbs_ata);
			adapter_mybbs.notifyDataSetChanged();
		}
	}

	private void showFooter() {
		myquestion_listview.setFootImg(View.VISIBLE, R.drawable.nvren_refresh_end);
		myquestion_listview.setFootHintViewVisi(View.VISIBLE);
		myquestion_listview.setFootText("亲，已是最新数据");
	}

	/**
	 * 列表条目点击，打开帖子详情
	 */
	private void setListener() {
		myquestion_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						adapter_mybbs.notifyDataSetChanged();
						if (list_bbs_ata == null || list_bbs_ata.size() == 0) {
							return;
						}
						// Row positions are offset by one: position 0 is skipped, and position 1
						// maps to list index 0. startIndex carries that same index to the detail
						// screen.
						if (position >= 1) {
							TopicItem topicItem = list_bbs_ata.get(position - 1);
							Intent intent = new Intent(activity,
									WjArticleActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable("topic", topicItem);
							bundle.putParcelableArrayList("list", list_bbs_ata);
							bundle.putInt("type", 3);
							bundle.putParcelable("topic", topicItem);
							bundle.putInt("startIndex", position - 1);
							intent.putExtras(bundle);
							startActivityForResult(intent, 200);
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (toastView != null) {
			toastView.cancle();
		}
	}

	/** 接收网络请求返回信息 */
	private MessageDispatcher requestListener = new MessageDispatcher(){
		@SuppressWarnings("unchecked")
		@Override
		public void sendMessage(Message msg) {
			// Dispatches on msg.what: 1 forum ids, 5 topics loaded, 6 load failed, 2 timeout;
			// other codes are ignored.
			switch (msg.what) { // 当前请求类型
			case 1: // 返回论坛ID
				FORUMID = (String) msg.obj;
				break;
			case 5: // 请求帖子成功
				List<TopicItem> topicList = new ArrayList<TopicItem>();
				topicList = (List<TopicItem>) msg.obj;
				myquestion_listview.setFootHintViewVisi(View.VISIBLE);
				if (topicList.size() > 0) {
					// 20 is treated as a full page. A reply of 20 topics invites pulling up for
					// more, while a reply of 7 shows the end image and the latest-data text.
					if (topicList.size() < 20) {  //返回数组长度小于20是最新
						myquestion_listview.setFootImg(View.VISIBLE,
								R.drawable.nvren_refresh_end);
						myquestion_listview.setFootText("亲，已是最新数据");
					} else {
						myquestion_listview.setFootImg(View.GONE,
								R.drawable.nvren_refresh_end);
						myquestion_listview.setFootText("亲，上拉可以加载更多");
					}
					// arg1 equal to LISTVIEW_LOADMORE appends the reply, and any other value
					// replaces the whole list with it.
					switch (msg.arg1) {
					case LISTVIEW_LOADMORE:
						myquestion_listview.stopLoadMore();
						if (list_bbs_ata.size() > 0) {
							// Skips topics whose id is already listed. With ids {1,2,3} shown and
							// {3,4} received, only topic 4 is added, costing one scan of the list
							// per received topic.
							for (TopicItem r : topicList) {
								boolean isContains = false;
								for (TopicItem r1 : list_bbs_ata) {
									if (r.getTopicId() == r1.getTopicId()) {
										isContains = true;
										break;
									}
								}
								if (!isContains) {
									list_bbs_ata.add(r);
								}
							}
						} else {
							list_bbs_ata.addAll(topicList);
						}
						adapter_mybbs.notifyDataSetChanged();
						break;
					default:
						if (topicList != null) {
							list_bbs_ata.clear();
						}
						list_bbs_ata.addAll(topicList);
						adapter_mybbs.notifyDataSetChanged();
						myquestion_listview.hiddenProgressTitle();
						break;
					}
				} else {
					// An empty reply leaves the list unchanged and only re-evaluates whether the
					// empty layout should show.
					showViewVisiblity();
				}
				break;
			case 6: // 请求帖子失败
				myquestion_listview.hiddenProgressTitle();
				showViewVisiblity();
				toastView.toast((Activity) activity,
						R.drawable.nvren_pop_alert_btn, "获取关注失败");
				break;
			case 2: // 网络连接超时
				myquestion_listview.stopRefresh();
				 showViewVisiblity();
				 toastView.toast((Activity) activity,
						R.drawable.nvren_pop_alert_btn, "网络连接超时");
				break;
			}
		}
	};

	/** 根据数据切换空视图与列表的显示 */
	private void showViewVisiblity() {
		// An empty list shows the empty-state layout and hides the list; otherwise the list is
		// shown again.
		if (list_bbs_ata != null && list_bbs_ata.size() < 1) {
			answers_no_question_layout.setVisibility(View.VISIBLE);
			myquestion_listview.setVisibility(View.GONE);
		} else {
			answers_no_question_layout.setVisibility(View.GONE);
			myquestion_listview.setVisibility(View.VISIBLE);
		}
	}

}
