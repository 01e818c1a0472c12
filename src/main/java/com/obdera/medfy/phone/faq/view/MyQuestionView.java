/*
 * Shows the user's own topics in a pull-to-refresh list, with locally saved drafts listed ahead of
 * them. list_bbs_ata backs the adapter and always holds the drafts (darfts) first, then the server
 * topics (topicItems). Other code subtracts the draft count from list positions to turn them into
 * topicItems indexes. Each time the tab becomes visible, requestData loads forum IDs if none are
 * stored, then topics. Loader results come back through requestListener as message codes. Taps
 * open a draft editor or an article screen, long presses open a delete popup, and onActivityResult
 * merges what those screens return.
 */
package com.obdera.medfy.phone.faq.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.obdera.medfy.phone.faq.ui.AboutUserActivity;
import com.obdera.medfy.phone.faq.ui.PostActivity;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述:我的提问
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class MyQuestionView extends Fragment {

	// Shown instead of the list whenever list_bbs_ata is empty, by showViewVisiblity or by the
	// offline branch of onViewCreated.
	private LinearLayout answers_no_question_layout;
	private XListView myquestion_listview;
	private TopicListAdapter adapter_mybbs;
	// Server topics only, in load order; its size is the load-more offset, and it is handed to the
	// article screen and the delete popup.
	private ArrayList<TopicItem> topicItems = new ArrayList<TopicItem>();
	// Backing list shared with the adapter, ordered drafts first and then topics; list position p
	// maps to index p - 1 here.
	private ArrayList<TopicItem> list_bbs_ata = new ArrayList<TopicItem>();
	private TopicsService topicsService;
	private ToastView toastView;
	// Held as a Context but cast to Activity for toasts and startActivityForResult, so it must
	// really be an Activity.
	private Context activity;
	// Stored forum IDs read from preferences; an empty value makes requestData load forums first,
	// and requests send it with ",480" appended.
	private String FORUMID;
	private ForumListLoader forumsRequest;
	private TopicListLoader answerCommonRequest;
	private View rootView;
	// Local drafts; its size is subtracted from list positions to index into topicItems, so it is
	// re-read whenever drafts may have changed.
	private ArrayList<TopicItem> darfts = new ArrayList<TopicItem>();
	private AnswerService answerService;
	// When non-empty, onViewCreated shows cached data and requests are made for this user;
	// otherwise requests use PageExtra.getUid().
	private String uid;
	// Needed when the framework re-creates the fragment; then uid stays null and the services are
	// built in onAttach instead.
	public MyQuestionView(){}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Skips setup when the two-argument constructor already supplied the activity and
		// services, so they are not replaced on attach.
		if (this.activity == null) {
			this.activity = activity;
			topicsService = new TopicsService(activity);
			answerService = new AnswerService(activity);
			toastView = new ToastView();
		}
	}
	
	public MyQuestionView(Activity activity, String uid) {
		this.activity = activity;
		topicsService = new TopicsService(activity);
		answerService = new AnswerService(activity);
		toastView = new ToastView();
		this.uid = uid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 引入布局
		return inflater.inflate(R.layout.nvren_myquestion_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Kept so the long-press popup can be anchored to this layout later.
		this.rootView = view;

		answers_no_question_layout = (LinearLayout) view
				.findViewById(R.id.layout_no_my_question);
		myquestion_listview = (XListView) view.findViewById(R.id.myquestion_listview);
		// The adapter gets list_bbs_ata itself, so later changes to that list show after
		// notifyDataSetChanged.
		adapter_mybbs = new TopicListAdapter(activity, list_bbs_ata);
		myquestion_listview.setAdapter(adapter_mybbs);
		list_bbs_ata.clear();
		// 获取草稿数据
		darfts = topicsService.getDrafts();
		if (StringUtils.isNotEmpty(uid)) {
			// 获取主题贴数据
			topicItems = topicsService.getMemberTopics(PageExtra.getUid());
			// Drafts go in before topics; the position arithmetic in the click handlers relies on
			// this order.
			if (darfts != null && darfts.size() > 0) {
				list_bbs_ata.addAll(darfts);
			}
			if (topicItems != null && topicItems.size() > 0) {
				list_bbs_ata.addAll(topicItems);
			}
			if (list_bbs_ata != null && !list_bbs_ata.isEmpty()) {
				fillBBSltData();
			}
		}
		initAllBbsListView();
		// No request is made here; with a network, only the progress header is shown, and the data
		// itself comes from setUserVisibleHint.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			myquestion_listview.showProgressTitle();
			myquestion_listview.setFootHintViewVisi(View.GONE);
			myquestion_listview.setFootImg(View.GONE, R.drawable.nvren_refresh_end);
		} else {
			toastView.toast((Activity) activity, R.drawable.nvren_pop_alert_btn,
					"无网络，请检查您的网络");
			// Offline with cached rows, the list stays and shows the "latest data" footer; offline
			// with nothing cached, the empty layout replaces the list.
			if (list_bbs_ata != null && !list_bbs_ata.isEmpty()) {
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
		// Each time the tab becomes visible it reloads; on hide it stores the current time and
		// clears the click marks kept by answerService.
		if (isVisibleToUser) {
			requestData();
		} else {
			String time = TimeUtil.getCurrentTime();
			MedfyPreferences.getInstance().setAnswerQuestTime(time);
			answerService.clearAllClicked();
		}
	}

	/**
	 * 初始化主题贴列表
	 */
	private void initAllBbsListView() {
		
		myquestion_listview.setPullLoadEnable(true);
		myquestion_listview.setPullRefreshEnable(true);
		myquestion_listview.setSelector(R.color.addnol);
		myquestion_listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh always asks from offset 0, with 111 as the request code that the 102
				// handler treats as a refresh.
				netAllTopics(107, 0, 111);
			}

			@Override
			public void onLoadMore() {
				if (topicItems != null && topicItems.size() > 0) {
					// The offset counts only server topics, not drafts, so it matches how many
					// topics are already loaded. With no topics loaded, pulling up only stops the footer.
					netAllTopics(107, topicItems.size(), 222);
				} else {
					myquestion_listview.stopLoadMore();
				}
			}

		}, 501);

	}
	/**
	 * 请求数据
	 */
	private void requestData() {
		// Topic requests put FORUMID in their forumid parameter, so forums are loaded first when
		// it is empty, and message 100 comes back here to request topics.
		FORUMID = MedfyPreferences.getInstance().getAllFormIds();
		if (StringUtils.isEmpty(FORUMID)) {
			fillDataForums();
		} else {
			fillDataTopics();
		}
	}

	// Add time of a post just submitted from PostActivity; while it is set, tapping the draft with
	// that add time only shows a wait toast, and it is cleared on the next successful topic
	// response.
	private String time = "";
	/**
	 * 处理请求结果的回调
	 */
	private MessageSink requestListener = new MessageSink() {
		@Override
		public void sendMessage(final Message msg) {
			switch (msg.what) {
			case 100: // 版块请求成功
				requestData();
				break;
			case 104://主題帖请求失败
				myquestion_listview.stopLoadMore();
				myquestion_listview.stopRefresh();
				showFooter();
				break;
			case 102:// 主题帖请求成功
				time = "";
				ArrayList<TopicItem> commonTopics = (ArrayList<TopicItem>) msg.obj;
				// arg1 is compared with the refresh code 111 and the load-more code 222 given to
				// netAllTopics.
				int threadid = msg.arg1;
				// An empty page skips every step below, so the lists and the footer stay as they
				// were.
				if (commonTopics != null && !commonTopics.isEmpty()) {
					int newMessageNum = MedfyPreferences.getInstance()
							.getMyTopicsNum();
					if (newMessageNum > 0 && AboutUserActivity.tabMyQuestion != null) {
						AboutUserActivity.tabMyQuestion
								.setText("我的提问(" + newMessageNum + ")");
					}
					// Each non-empty page is saved under PageExtra.getUid(), which is the cache
					// that onViewCreated reads.
					topicsService.addMemberTopics(commonTopics, PageExtra.getUid());
					// Pages ask for 20 items, so a shorter page means there are no more: 13 items
					// show the "latest data" footer, while 20 show the pull-up hint.
					if (commonTopics.size() < 20) {
						showFooter();
					} else {
						myquestion_listview.setFootImg(View.GONE, R.drawable.nvren_refresh_end);
						myquestion_listview.setFootHintViewVisi(View.VISIBLE);
						myquestion_listview.setFootText("亲，上拉可以加载更多");
					}
					int REST = 111;
					int Load = 222;
					if (threadid == REST) {
						myquestion_listview.stopRefresh();
						// A refresh rebuilds list_bbs_ata from scratch: drafts are re-read, then
						// the new topics follow, keeping the drafts-first order.
						topicItems.clear();
						topicItems.addAll(commonTopics);
						list_bbs_ata.clear();
						adapter_mybbs.notifyDataSetChanged();
						// 获取草稿数据
						darfts.clear();
						darfts = topicsService.getDrafts();
						if (darfts != null && darfts.size() > 0) {
							list_bbs_ata.addAll(darfts);
						}
						if (topicItems != null && topicItems.size() > 0) {
							list_bbs_ata.addAll(topicItems);
						}
						fillBBSltData();
					} else if (threadid == Load) {
						myquestion_listview.stopLoadMore();
						// A load-more appends only topics whose IDs are not already loaded.
						isMyTopicExit(commonTopics);
					}
					// Re-registering also re-reads darfts, so the position arithmetic uses the
					// current draft count.
					setListener();
				}
				break;
			case 109:// 主題帖緩存成功
				// For 109, arg1 is compared with the refresh code 111 to decide whether drafts are
				// re-read.
				int requestType = msg.arg1;
				showFooter();
				myquestion_listview.stopLoadMore();
				myquestion_listview.stopRefresh();
				showViewVisiblity();
				if (requestType == 111) {
					// 获取草稿数据
					darfts.clear();
					darfts = topicsService.getDrafts();
					if (darfts != null) {
						list_bbs_ata.addAll(darfts);
					}
				}
				break;

			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				// A flag of 1 means a post was submitted: its time is remembered and a refresh
				// runs after two seconds. A flag of 2 means the drafts changed and the draft rows
				// are replaced.
				int isPost = Integer.valueOf(data.getStringExtra("falg"));
				if (isPost == 1) {
					time = data.getStringExtra("time");
					// One-shot timer: MyTimerTask.run issues the refresh on the Timer's thread,
					// then cancel ends that Timer.
					final Timer timer = new Timer();
					timer.schedule(new MyTimerTask() {
						@Override
						public void run() {
							super.run();
							timer.cancel();
						}
					}, 2000);
				} else if (isPost == 2) {
					// Old draft rows are removed by equals, and the freshly read drafts are
					// inserted at indexes 0..n-1, so they stay ahead of the topics.
					for (int i = 0; i < darfts.size(); i++) {
						list_bbs_ata.remove(darfts.get(i));
					}
					darfts.clear();
					darfts = topicsService.getDrafts();
					for (int i = 0; i < darfts.size(); i++) {
						list_bbs_ata.add(i,darfts.get(i));
					}
					fillBBSltData();
				}
				break;
			case 200:
				// Items returned by the article screen are appended after the current rows.
				ArrayList<TopicItem> list = data.getParcelableArrayListExtra("items");
				list_bbs_ata.addAll(list);
				fillBBSltData();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 请求论坛信息
	 */
	private void fillDataForums() {
		if (NetworkUtils.isNetworkAvailable(activity)) {
			if (forumsRequest == null) {
				forumsRequest = new ForumListLoader(activity, requestListener);
			}
			forumsRequest.loadForums();
		} else {
			toastView.toast((Activity) activity, R.drawable.nvren_pop_alert_btn,
					"无网络，请检查您的网络");
		}
	}

	/**
	 * 请求主题帖数据
	 */
	private void fillDataTopics() {
		if (NetworkUtils.isNetworkAvailable(activity)) {
			netAllTopics(107, 0, 111);
		}
	}

	// Builds the signed request: the key is signed together with the current time, and that same
	// time is sent as applytime. The size argument is only a request code, 111 for refresh or 222
	// for load more, which is passed through to the loader.
	private void netAllTopics(int flag, int offset, int size) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String startTime = TimeUtil.getCurrentTime();
		String pkey = AppConfig.getPkey() + startTime;
		String sign = SignUtils.sign(pkey);
		paramsMap.put("from", "mytopics");
		if (StringUtils.isNotEmpty(uid)) {
			paramsMap.put("uid", uid);
			paramsMap.put("SID", uid);
		} else {
			paramsMap.put("uid", PageExtra.getUid());
			paramsMap.put("SID", PageExtra.getUid());
		}
		paramsMap.put("pictag", "0");
		paramsMap.put("verifytag", "0");
		paramsMap.put("newtag", "1");
		paramsMap.put("forumid", FORUMID + ",480");
		paramsMap.put("offset", String.valueOf(offset));
		// For load-more, the last row's last time is sent as a cursor; when topics exist that row
		// is a topic, because topics follow drafts.
		if (size == 222 && list_bbs_ata.size() > 0) {
			paramsMap.put("time",
					list_bbs_ata.get(list_bbs_ata.size() - 1).getLastTime());
		}
		paramsMap.put("siteid", SiteIds.siteId);
		paramsMap.put("num", String.valueOf(20));
		paramsMap.put("key", sign);
		paramsMap.put("applytime", startTime);

		// Created once and reused, so every response reaches requestListener.
		if (answerCommonRequest == null) {
			answerCommonRequest = new TopicListLoader(activity, requestListener);
		}
		answerCommonRequest.loadTopics(flag, offset, size, paramsMap, FORUMID, 0);

	}

	/**
	 * 比较内存是否存在相同帖子
	 * 
	 * @param mDatas
	 */
	private void isMyTopicExit(ArrayList<TopicItem> mDatas) {
		// Drops incoming topics whose ID is already in topicItems, then appends the rest to both
		// lists. For example, loaded IDs {5,7} and page {7,9} append only 9. Nothing happens while
		// topicItems is empty.
		if (mDatas != null) {
			List<TopicItem> list = new ArrayList<TopicItem>();
			if (topicItems.size() > 0) {
				for (int i = 0; i < mDatas.size(); i++) {
					boolean isRepeat = false;
					for (int j = 0; j < topicItems.size(); j++) {
						if (mDatas.get(i).getTopicId() == topicItems.get(j).getTopicId()) {
							isRepeat = true;
							break;
						}
					}
					if (!isRepeat) {
						list.add(mDatas.get(i));
					}
				}
				topicItems.addAll(list);
				list_bbs_ata.addAll(list);
				fillBBSltData();
			}
		}
	}

	/**
	 * 给listview填充数据
	 */
	private void fillBBSltData() {
		// The adapter exists once onViewCreated has run, so the usual path swaps in list_bbs_ata
		// and notifies.
		if (adapter_mybbs == null) {
			adapter_mybbs = new TopicListAdapter(activity, list_bbs_ata);
			myquestion_listview.setAdapter(adapter_mybbs);
		} else {
			adapter_mybbs.setTopics(list_bbs_ata);
			adapter_mybbs.notifyDataSetChanged();
		}
	}

	/**
	 * 显示底部布局
	 */
	private void showFooter() {
		myquestion_listview.setFootImg(View.VISIBLE, R.drawable.nvren_refresh_end);
		myquestion_listview.setFootHintViewVisi(View.VISIBLE);
		myquestion_listview.setFootText("亲，已是最新数据");
	}

	// Runs the same offset-0 refresh as pull-to-refresh, for the delayed reload after a post.
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			netAllTopics(107, 0, 111);
		}

	}

	private void setListener() {
		// Drafts are re-read each time the listeners are set, so the offsets computed in both
		// handlers match the stored drafts.
		darfts = topicsService.getDrafts();
		myquestion_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				adapter_mybbs.notifyDataSetChanged();
				// Position 0 is skipped, and position p maps to list_bbs_ata index p - 1.
				if (list_bbs_ata != null && list_bbs_ata.size() != 0 && position >= 1) {
					TopicItem topic = list_bbs_ata.get(position - 1);
					// A topic ID of 200 marks a draft, which opens PostActivity for editing; its
					// result comes back to onActivityResult as request 100.
					if (topic.getTopicId() == 200) {
						if (StringUtils.isNotEmpty(time)
								&& topic.getAddTime().equals(time)) {
							toastView.toast((Activity) activity,
									R.drawable.nvren_pop_prompt_btn,
									"正在处理发帖中，请稍后~");
						} else {
							Intent intent = new Intent(activity,
									PostActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable("topic", topic);
							intent.putExtras(bundle);
							((Activity) activity).startActivityForResult(
									intent, 100);
						}
					} else {
						if (topic != null) {
							// 将当前的帖子标记成以读
							answerService.markClicked(topic.getTopicId());
							Intent intent = new Intent(activity,
									WjArticleActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable("topic", topic);
							bundle.putParcelableArrayList("list",
									topicItems);
							// startIndex becomes negative for a draft row, but draft rows never
							// reach this branch.
							bundle.putInt("type", 2);
							// Drafts sit ahead of the topics in list_bbs_ata, so subtracting the
							// current draft count turns a list position into an index
							// into topicItems.
							bundle.putInt("startIndex", position - 1 - darfts.size());
							intent.putExtras(bundle);
							((Activity) activity).startActivityForResult(
									intent, 200);
						} else {
							Toast.makeText(activity, "点击数据为空",
									Toast.LENGTH_LONG).show();
						}

					}
				}
			}

		});
		myquestion_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			private PopupWindow popupWindow;

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup receives the same topicItems index arithmetic as the tap handler, and
				// it reports deletions through the callbacks below.
				final TopicItem topic = list_bbs_ata.get(position - 1);
				popupWindow = new BBSPopWindow(activity, position - 1 - darfts.size(),
						topic, topicItems, new BBSPopWindow.OperationTopics() {
							@Override
							public void deleteSuccess(TopicItem topic) {
								// Acts only if the item is still listed, so a repeated callback
								// for the same item does nothing. Topics are removed from both
								// stores, and drafts only from draft storage.
								if (list_bbs_ata.contains(topic)) {
									list_bbs_ata.remove(topic);
									if (topic.getTopicId() != 200) {
										toastView.toast((Activity) activity,
												R.drawable.nvren_pop_prompt_btn,
												"主题贴已删除");
										topicItems.remove(topic);
										// 同步删除数据库
										topicsService.deleteTopic(topic
												.getTopicId());
										topicsService.deleteMemberTopic(topic
												.getTopicId());
									} else {
										darfts.remove(topic);
										topicsService.deleteDraft(topic);
										toastView.toast((Activity) activity,
												R.drawable.nvren_pop_prompt_btn,
												"草稿已删除");
									}
									if (list_bbs_ata != null) {
										adapter_mybbs.notifyDataSetChanged();
									}
									showViewVisiblity();
								}
							}

							@Override
							public void deleteFail(String message) {
								toastView.toast((Activity) activity,
										R.drawable.nvren_pop_alert_btn,
										"主题贴删除失败");
							}

							@Override
							public void showProgress() {
							}

						});
				// The popup is anchored at the bottom of the fragment's root layout, which is why
				// rootView was kept.
				popupWindow.showAtLocation(
						(View) rootView.findViewById(R.id.myquestion_layout), Gravity.BOTTOM, 0, 0);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});

				return true;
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
	
	// Switches between the list and the empty layout; the empty layout shows only when
	// list_bbs_ata has no rows.
	private void showViewVisiblity(){
		if (list_bbs_ata != null && list_bbs_ata.size() < 1) {
			answers_no_question_layout.setVisibility(View.VISIBLE);
			myquestion_listview.setVisibility(View.GONE);
		} else {
			answers_no_question_layout.setVisibility(View.GONE);
			myquestion_listview.setVisibility(View.VISIBLE);
		}
	}

}
