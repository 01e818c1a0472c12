/*
 * Shows the current user's forum replies in a pull-to-refresh list, with locally stored reply
 * drafts placed ahead of replies fetched from the server. onViewCreated sets up the list and its
 * listeners, then requestData either loads forum ids through ForumListLoader or goes to
 * fillDataTopics, which shows the drafts at once and then requests a server page through
 * TopicListLoader. Both loaders report back to requestListener, which branches on msg.what and,
 * for pages, on the action passed in msg.arg1: 111 replaces the list and 222 appends to it.
 * list_bbs_ata is the list the adapter shows, items holds only server replies, and darfts holds
 * only drafts; all three are updated together when rows are loaded or deleted.
 */
package com.obdera.medfy.phone.faq.view;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.adapter.MyReplyAdapter;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.entity.ReplyItem;
import com.obdera.medfy.phone.faq.favorite.ForumListLoader;
import com.obdera.medfy.phone.faq.favorite.TopicListLoader;
import com.obdera.medfy.phone.faq.service.RelpyService;
import com.obdera.medfy.phone.faq.service.TopicsService;
import com.obdera.medfy.phone.faq.ui.ArticleActivity;
import com.obdera.medfy.phone.faq.ui.ReplyActivity;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 我的回复
 */
@SuppressLint({ "NewApi", "ValidFragment", "ResourceAsColor" })
public class MyReplyView extends Fragment {
	// Set once, by the three-argument constructor or by the first onAttach, and used to build
	// services, toasts and intents.
	private Activity activity;
	private XListView replymy_listview;
	private View rootView;// 根节点
	// Server replies only, so its size is the load-more offset: with 3 drafts and 20 fetched
	// replies shown, the next request sends offset 20, not 23.
	private ArrayList<ReplyItem> items = new ArrayList<ReplyItem>();// 数据
	// FORUMID comes from preferences in requestData and is sent as the forumid parameter with
	// ",480" appended.
	private String FORUMID, uid, nickname;
	private TopicListLoader answerCommonRequest;
	private TopicsService topicsService;
	private RelpyService relpyService;
	private MyReplyAdapter adapter_mybbs;
	// Drafts first, then server replies; row clicks map onto this list at position - 1.
	private ArrayList<ReplyItem> list_bbs_ata = new ArrayList<ReplyItem>();
	private ArrayList<ReplyItem> darfts = new ArrayList<ReplyItem>();// 草稿数据
    private ForumListLoader forumsRequest;
	private ToastView toastView;
	private LinearLayout answers_no_question_layout;

	// The framework recreates fragments through this constructor, leaving uid and nickname null;
	// onAttach supplies activity and the services.
	public MyReplyView() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the activity and services set by the three-argument constructor from being
		// replaced when the fragment is attached.
		if (this.activity == null) {
			this.activity = activity;
			topicsService = new TopicsService(activity);
			relpyService = new RelpyService(activity);
			toastView = new ToastView();
		}
	}

	// uid and nickname may be empty; netAllTopics then falls back to PageExtra.getUid, and
	// initAllBbsListView falls back to PageExtra.getIdCard.
	public MyReplyView(Activity activity, String UID, String nickname) {
		super();
		this.activity = activity;
		topicsService = new TopicsService(activity);
		relpyService = new RelpyService(activity);
		toastView = new ToastView();
		this.uid = UID;
		this.nickname = nickname;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nvren_myreply_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		rootView = view;
		answers_no_question_layout = (LinearLayout) rootView
				.findViewById(R.id.layout_no_myreply);
		replymy_listview = (XListView) rootView
				.findViewById(R.id.myreply_listview);
		// Must run before requestData, because the result handlers call
		// adapter_mybbs.notifyDataSetChanged.
		initAllBbsListView();
		// With a network connection, the progress title is shown and the footer hint and image
		// stay hidden until a result arrives.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			replymy_listview.showProgressTitle();
			replymy_listview.setFootHintViewVisi(View.GONE);
			replymy_listview.setFootImg(LinearLayout.GONE,
					R.drawable.nvren_refresh_end);

		}
		setListener();// 添加listview监听
		requestData();// 请求数据
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != toastView) {
			toastView.cancle();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/***
	 * 
	 * 初始化回帖列表
	 */
	private void initAllBbsListView() {
		replymy_listview.setSelector(R.color.addnol);

		if (!StringUtils.isNotEmpty(nickname)) {
			nickname = PageExtra.getIdCard();
		}
		adapter_mybbs = new MyReplyAdapter(activity, list_bbs_ata, nickname);

		replymy_listview.setAdapter(adapter_mybbs);
		replymy_listview.setPullLoadEnable(true);
		replymy_listview.setPullRefreshEnable(true);
		// Refresh sends offset 0 with action 111, and load-more sends items.size() with action
		// 222; requestListener branches on these same two values read from msg.arg1.
		replymy_listview.setXListViewListener(
				new XListView.IXListViewListener() {
					@Override
					public void onLoadMore() {
						netAllTopics(111, items.size(), 222);
					}

					@Override
					public void onRefresh() {
						netAllTopics(111, 0, 111);
					}
				}, 501);
	}

	/**
	 * 请求数据
	 */
	private void requestData() {
		FORUMID = MedfyPreferences.getInstance().getAllFormIds();
		// With no stored forum ids, the forums are loaded first; a later message with what 100
		// reruns this method.
		if (StringUtils.isEmpty(FORUMID)) {
            fillDataForums();
		} else {
			fillDataTopics();
		}
	}
	/**
	 * 获取版区信息
	 */
    private void fillDataForums() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // The loader is created lazily and reused for every later forum request.
            if(null == forumsRequest){
                forumsRequest = new ForumListLoader(activity, requestListener);
            }
            forumsRequest.loadForums();
        } else {
            toastView.toast(activity, R.drawable.nvren_pop_alert_btn, "无网络，请检查您的网络");
        }
    }
    /**
     * 请求话题和草稿数据，填充列表
     */
    private void fillDataTopics() {
        // 先用本地草稿填充页面
        list_bbs_ata.clear();
        // Drafts are shown before the network answers; when there are none, the adapter is left as
        // it is until the server result comes in.
        darfts = topicsService.getReplyDrafts();
        list_bbs_ata.addAll(darfts);
        if (null != list_bbs_ata && !list_bbs_ata.isEmpty()) {
            fillBBSltData();
        }
        // 请求网络，刷新列表数据
        if (NetworkUtils.isNetworkAvailable(activity)) {
            netAllTopics(111, 0, 111);
        } else {
            toastView.toast(activity, R.drawable.nvren_pop_alert_btn,"无网络，请检查您的网络");
            // Offline, only the drafts stay listed and the footer shows the end-of-data text.
            if (null != list_bbs_ata) {
                 showFooter();
            }
        }
    }

	// The request is signed: key is SignUtils.sign over AppConfig.getPkey() joined with nowTime,
	// and the same nowTime is sent as applytime. num is fixed at 20, the page size that
	// requestListener checks against.
	private void netAllTopics(int typeid, int offset, final int action) {
		Map<String, String> paramMap = new HashMap<String, String>();
		String nowTime = TimeUtil.getCurrentTime();
		String key = SignUtils.sign(AppConfig.getPkey()
				+ nowTime);
		paramMap.put("from", "myfollowtopic");
		// The same id is sent as both uid and SID.
		if (StringUtils.isNotEmpty(uid)) {
			paramMap.put("uid", uid);
			paramMap.put("SID", uid);
		} else {
			paramMap.put("uid", PageExtra.getUid());
			paramMap.put("SID", PageExtra.getUid());
		}
		paramMap.put("pictag", "0");
		paramMap.put("verifytag", "0");
		paramMap.put("newtag", "1");
		paramMap.put("forumid", FORUMID + ",480");
		paramMap.put("offset", String.valueOf(offset));
		paramMap.put("siteid", SiteIds.siteId);
		paramMap.put("num", String.valueOf(20));
		paramMap.put("key", key);
		paramMap.put("applytime", nowTime);
		// 加载更多需要上一页最后一条数据的发帖时间
		if (action == 222) {
			if (list_bbs_ata.size() > 0) {
				paramMap.put(
						"time",
						list_bbs_ata.get(list_bbs_ata.size() - 1)
								.getAddTime());
			}
		}
		// A single TopicListLoader is reused for refresh, load-more and the delayed refresh.
		if (answerCommonRequest == null) {
			answerCommonRequest = new TopicListLoader(activity,
					requestListener);
		}
		answerCommonRequest.loadTopics(typeid, offset, action, paramMap, FORUMID, 0);
	}

	/**
	 * 把列表中还没有的话题追加到列表
	 * 
	 * @param mTopicItems
	 */
	private void isMyTopicExit(ArrayList<ReplyItem> mTopicItems) {
		if (null != mTopicItems) {
			List<ReplyItem> nowItems = new ArrayList<ReplyItem>();
			if (list_bbs_ata.size() > 0) {
				boolean isExit;
				int nowTime = 0;
				for (int x = 0; x < mTopicItems.size(); x++) {
					isExit = false;
					for (int n = 0; n < list_bbs_ata.size(); n++) {
						if (mTopicItems.get(x).getTopicId() == list_bbs_ata
								.get(n).getTopicId()) {
							isExit = true;
							break;
						}
					}
					if (isExit) {
						continue;
					}
					nowItems.add(mTopicItems.get(x));
					nowTime++;
				}
				items.addAll(nowItems);
				list_bbs_ata.addAll(nowItems);
				fillBBSltData();
				// 说明所取到的数据以前都请求过
				if (nowTime < 1) {
					showFooter();
				}
			}
		}
	}

	/**
	 * 
	 * 把列表数据交给适配器并刷新
	 */
	private void fillBBSltData() {
		// The adapter normally exists already from initAllBbsListView; this branch only covers the
		// case where it does not.
		if (adapter_mybbs == null) {
			adapter_mybbs = new MyReplyAdapter(activity, list_bbs_ata,
					nickname);
			replymy_listview.setAdapter(adapter_mybbs);
		} else {
			// The adapter is handed the same list_bbs_ata instance, so later changes to the list
			// only need notifyDataSetChanged.
			adapter_mybbs.setReplies(list_bbs_ata);
			adapter_mybbs.notifyDataSetChanged();
		}
	}

	/***
	 * 数据取完，显示footer
	 */
	private void showFooter() {
		replymy_listview.setFootImg(LinearLayout.VISIBLE,
				R.drawable.nvren_refresh_end);
		replymy_listview.setFootHintViewVisi(View.VISIBLE);
		replymy_listview.setFootText("亲，已是最新数据");
	}

	/**
	 * listview监听
	 */
	private void setListener() {
		replymy_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is not a list entry, so entries are read at position - 1.
				if (position != 0) {
					ReplyItem replyItem = list_bbs_ata.get(position-1);
					// 草稿，跳转到回帖界面
					if (replyItem.getPostId() == 300) {
						Intent intent = new Intent(activity, ReplyActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("replyItem", replyItem);
						bundle.putInt("floor", Integer.valueOf(replyItem.getFloor()));
						intent.putExtras(bundle);
						activity.startActivityForResult(intent, 100);
					} else {
						Intent intent = new Intent(activity,
								ArticleActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("replyItem", replyItem);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					}
				}
			}

		});
		// listview长按事件
		replymy_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			private PopupWindow popupWindow;

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 代表item的位置
				if (position == 0) {
					return false;
				}
				ReplyItem myReplyItem = list_bbs_ata.get(position - 1);

				// A new popup is built on each long press; its callbacks update the lists only
				// after a delete reports success.
				popupWindow = new DMyreplyPopWindow(activity, myReplyItem, new DMyreplyPopWindow.OperationTopics() {

					@Override
					public void showProgress() {
					}

					@Override
					public void deleteSuccess(ReplyItem topic) {
						// Does nothing unless the row is still listed. A server reply is also
						// dropped from items and deleted through relpyService, while a draft is
						// dropped from darfts and removed from the draft store.
						boolean isremove = list_bbs_ata.contains(topic);
						if (isremove) {// 回帖列表是否包含此项
							list_bbs_ata.remove(topic);
							if (topic.getPostId() != 300) {// 正式回帖
								toastView.toast(activity, R.drawable.nvren_pop_prompt_btn, "回帖已删除");
								items.remove(topic);
								// 正式回帖删除
								relpyService.deletePost(topic.getPostId());
							} else {
								toastView.toast(activity, R.drawable.nvren_pop_prompt_btn, "该草稿已删除");
								darfts.remove(topic);
								topicsService.deleteReplyDraft(topic);
							}

							if (list_bbs_ata != null) {
								adapter_mybbs.notifyDataSetChanged();
							}
							// Switches to the no-data layout when the last row is removed.
							showViewVisiblity();
						}
					}

					@Override
					public void deleteFail(String msg) {
						toastView.toast(activity, R.drawable.nvren_pop_alert_btn, "删除失败");
					}
				});

				// The popup is anchored to the list view at the bottom of the screen.
				popupWindow.showAtLocation(
						(View) rootView.findViewById(R.id.myreply_listview),
						Gravity.BOTTOM, 0, 0);
				popupWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {

							}
						});

				return true;
			}
		});

	}

	/**
	 * 控制暂无数据的布局是否需要显示
	 */
	private void showViewVisiblity() {
		// An empty list hides the list view and shows the no-data layout instead.
		if (null != list_bbs_ata && list_bbs_ata.size() < 1) {
			answers_no_question_layout.setVisibility(View.VISIBLE);
			replymy_listview.setVisibility(View.GONE);
		} else {
			answers_no_question_layout.setVisibility(View.GONE);
			replymy_listview.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:// 回帖界面返回的结果
				// Waits 2000 ms after the reply screen returns OK, then MyTimerTask runs a refresh
				// on the Timer's thread.
				new Timer().schedule(new MyTimerTask(), 2000);
				break;
			default:
				break;
			}
		}
	}

	// Shared by ForumListLoader and TopicListLoader as their result sink.
	private MessageSink requestListener = new MessageSink() {
		@Override
		@SuppressWarnings("unchecked")
		public void sendMessage(Message msg) {
			switch (msg.what) {
			case 100:
                requestData();
				break;
			case 102:
			{
				ArrayList<ReplyItem> mTopicItems = (ArrayList<ReplyItem>) msg.obj;
				int action = msg.arg1;
				if (null != mTopicItems && !mTopicItems.isEmpty()) {
					// A short page (fewer than 20) means there is nothing more to load; a full
					// page of 20 shows the pull-up hint instead.
					if (mTopicItems.size() < 20) {
						showFooter();
					} else {
						replymy_listview.setFootImg(LinearLayout.GONE,
								R.drawable.nvren_refresh_end);// 还有数据，提示上拉可以加载更多
						replymy_listview.setFootHintViewVisi(View.VISIBLE);
						replymy_listview.setFootText("亲，上拉可以加载更多");
					}
					// Refresh rebuilds the list from scratch: it clears everything, reloads the
					// drafts, then adds the new page after them, so drafts stay at the top.
					if (action == 111) {
						replymy_listview.stopRefresh();
						// 刷新前清除数据
						list_bbs_ata.clear();
						adapter_mybbs.notifyDataSetChanged();
						darfts.clear();
						items.clear();
						darfts = topicsService.getReplyDrafts();
						list_bbs_ata.addAll(darfts);
						items.addAll(mTopicItems);
						list_bbs_ata.addAll(mTopicItems);
						fillBBSltData();
					} else if (action == 222) {
						replymy_listview.stopLoadMore();
						isMyTopicExit(mTopicItems);
					}
				}
			}
				break;
			// Ends both the refresh and load-more spinners and shows the end footer.
			case 104:
				showFooter();
				replymy_listview.stopLoadMore();
				replymy_listview.stopRefresh();
				break;
			// Also ends both spinners; on a refresh it reloads the drafts and appends them to
			// list_bbs_ata.
			case 109: {
				int action = msg.arg1;
				showViewVisiblity();
				showFooter();
				replymy_listview.stopLoadMore();
				replymy_listview.stopRefresh();
				if (action == 111) {
					// 刷新前清除草稿数据
					darfts.clear();
					darfts = topicsService.getReplyDrafts();
					// 把草稿加回列表
					if (null != darfts) {
						list_bbs_ata.addAll(darfts);
					}
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 延时刷新列表
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			netAllTopics(111, 0, 111);
		}
	}

}
