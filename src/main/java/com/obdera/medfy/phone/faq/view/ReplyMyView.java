/*
 * Shows a pull-to-refresh list of reply items for a user. Pages are loaded from the forum service
 * and merged into one backing list. Each time the fragment becomes visible, requestData resets
 * paging and either loads the forum id set, when preferences hold none, or fetches topics
 * directly. Both loaders report back through the same MessageSink, which calls requestData again
 * on code 100 and fills the list on code 102. list_bbs_ata is shared by the adapter, the merge
 * logic and the click handlers, and the callbacks drive replymy_listview, which is only set in
 * onViewCreated.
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
import android.widget.LinearLayout;

import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.adapter.ReplyMessageAdapter;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.entity.ReplyItem;
import com.obdera.medfy.phone.faq.favorite.ForumListLoader;
import com.obdera.medfy.phone.faq.favorite.TopicListLoader;
import com.obdera.medfy.phone.faq.service.TopicsService;
import com.obdera.medfy.phone.faq.ui.AboutUserActivity;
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

/**
 * 类说明：回复我的
 */
@SuppressLint({"NewApi","ValidFragment","ResourceAsColor"})
public class ReplyMyView extends Fragment {
	
	// With this constructor uid stays null, so requests fall back to PageExtra.getUid().
	public ReplyMyView(){}
	public ReplyMyView(Activity activity,String uid) {  
        super();  
        this.activity=activity; 
        toastView= new ToastView();
        new TopicsService(activity);
        this.uid = uid;
    } 
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fills activity and toastView only when the two-argument constructor did not, so the
		// no-argument path still has a context for network checks and toasts.
		if (this.activity == null) {
			this.activity = activity;
		}
		if (toastView == null) {
			toastView = new ToastView();
		}
	}
	
	private View rootView;
	private Context activity;
	private LinearLayout answers_no_question_layout;// 无数据显示
	private ToastView toastView;
	private XListView replymy_listview;
	private ReplyMessageAdapter adapter_mybbs;
	// Backing list handed to the adapter; it is cleared and appended in place and never
	// reassigned, so the adapter and click handlers always see the current rows.
	private ArrayList<ReplyItem> list_bbs_ata = new ArrayList<ReplyItem>();
	private TopicListLoader answerCommonRequest;
	private ForumListLoader forumsRequest;
	private String FORUMID;
	int nums = 0;
	// Static, so it is shared by every instance; it is sent as "time" only on load-more and is
	// emptied on refresh and whenever the page becomes visible.
	public static String lastTime_allbbs = "";
	private String uid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.nvren_replymy_main_layout, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.rootView = view;
		answers_no_question_layout = (LinearLayout) rootView.findViewById(R.id.layout_no_replymy);// 无问题
		replymy_listview = (XListView) rootView.findViewById(R.id.replymy_listview);
		adapter_mybbs = new ReplyMessageAdapter(activity, list_bbs_ata);
		replymy_listview.setAdapter(adapter_mybbs);
		initAllBbsListView(); //设置ListView属性
		// The first page is not requested here but from setUserVisibleHint; this only prepares the
		// header progress or, offline, warns and shows the end footer.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			replymy_listview.showProgressTitle();
			replymy_listview.setFootHintViewVisi(View.GONE);
			replymy_listview.setFootImg(View.GONE,
					R.drawable.nvren_refresh_end);
		} else {
			toastView.toast((Activity) activity, R.drawable.nvren_pop_alert_btn,
					"无网络，请检查您的网络");
			if (list_bbs_ata != null) {
				showFooter();
			}
		}
		setListener();
		super.onViewCreated(view, savedInstanceState);
	}
	 
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Every time the page becomes visible, paging is reset and a fresh first page is
		// requested, so returning to this tab always reloads from offset 0.
		if (isVisibleToUser) {
			// 相当于Fragment的onResume
			lastTime_allbbs = "";
			nums = 0;
			requestData();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (toastView != null) {
			toastView.cancle();
		}
	}
	
	/* 初始化列表 */
	private void initAllBbsListView() {
		replymy_listview.setSelector(R.color.addnol);
		replymy_listview.setPullLoadEnable(true);
		replymy_listview.setPullRefreshEnable(true);
		// Pull-down asks for offset 0 in mode 111; pull-up uses the current list size as the
		// offset in mode 222, so with 20 rows loaded the next request starts at offset 20.
		replymy_listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				netAllTopics(110, 0, 111);
			}

			@Override
			public void onLoadMore() {
				netAllTopics(110, list_bbs_ata.size(),
						222);
			}
		}, 501);
	}


	private void requestData() {
		// 本地存储的版块ID集合
		FORUMID = MedfyPreferences.getInstance().getAllFormIds();
		// 是否有缓存
		if (StringUtils.isEmpty(FORUMID)) {
			fillDataForums();
		} else {
			fillDataTopics();
		}
	}

	// 获取所有版块数据
	private void fillDataForums() {
		if (NetworkUtils.isNetworkAvailable(activity)) {
			// 版块请求
			if (forumsRequest == null) {
				forumsRequest = new ForumListLoader(activity, requestListener);
			}
			forumsRequest.loadForums();
		} else {
			toastView.toast((Activity) activity, R.drawable.nvren_pop_alert_btn,
					"无网络，请检查您的网络");
		}
	}
	
	private void fillDataTopics() {
		// Redraws rows already held before the request, so the list is not blank while the refresh
		// is in flight.
		if (list_bbs_ata != null && !list_bbs_ata.isEmpty()) {
			fillBBSltData();
		}
		if (NetworkUtils.isNetworkAvailable(activity)) {
			netAllTopics(110, 0, 111);
		}
	}

	// mode: 111 刷新, 222 加载更多
	private void netAllTopics(int requestType, final int offset,
			final int mode) {
		// key signs the app key joined with the same applyTime that is sent, so both must come
		// from this one getCurrentTime call.
		Map<String, String> map = new HashMap<String, String>();
		String applyTime = TimeUtil.getCurrentTime();
		String key = SignUtils.sign(AppConfig
				.getPkey() + applyTime);
		map.put("from", "replymytopic");
		// The constructor uid wins when non-empty; otherwise the uid from PageExtra is used, and
		// it is sent as both uid and SID.
		if(StringUtils.isNotEmpty(uid)){
			map.put("uid", uid);
			map.put("SID", uid);
		}else{
			map.put("uid", PageExtra.getUid());
			map.put("SID", PageExtra.getUid());
		}
		map.put("pictag", "0");
		map.put("verifytag", "0");
		map.put("newtag", "1");
		// Sends the stored comma-separated forum ids with 480 appended.
		map.put("forumid", FORUMID+",480");
		map.put("offset", String.valueOf(offset));
		map.put("siteid",SiteIds.siteId);
		map.put("num", String.valueOf(20));
		map.put("key", key);
		map.put("applytime", applyTime);
		// Refresh empties lastTime_allbbs before sending, so only load-more can send a stored time
		// value.
		if(mode == 222){
			map.put("time", lastTime_allbbs);
		}else {
			lastTime_allbbs = "";
			map.put("time", lastTime_allbbs);
		}
		// One loader is created lazily and reused for every page; the listener reads the request
		// mode back from msg.arg1.
		if (answerCommonRequest == null) {
			answerCommonRequest = new TopicListLoader(activity, requestListener);
		}
		answerCommonRequest.loadTopics(requestType, offset, mode, map,FORUMID,0);
	}

	// 显示view视觉,判断数组是不是为空
	private void showViewVisiblity() {
		if (list_bbs_ata != null && list_bbs_ata.size() < 1) {
			answers_no_question_layout.setVisibility(View.VISIBLE);
			replymy_listview.setVisibility(View.GONE);
		} else {
			answers_no_question_layout.setVisibility(View.GONE);
			replymy_listview.setVisibility(View.VISIBLE);
		}
	}

	// 判断我的主题在不在数组中
		private void isMyTopicExit(ArrayList<ReplyItem> reply) {
			if (reply != null) {
				// 列表中还没有的帖子
				List<ReplyItem> moreList = new ArrayList<ReplyItem>();
				// Appends only items whose postId is not yet in the list, compared with ==; e.g.
				// list holding posts 1 and 2 plus a reply page of 2 and 3 gains only 3. When the
				// list is empty nothing is appended.
				if (list_bbs_ata.size() > 0) {
					for (int i = 0; i < reply.size(); i++) {
						boolean has = false;
						for (int j = 0; j < list_bbs_ata.size(); j++) {
							if (reply.get(i).getPostId() == list_bbs_ata.get(j).getPostId()) {
								// 这条已经在列表里了
								has = true;
								break;
							}
						}
						if (!has) {
							// 这条帖子需要加入列表
							moreList.add(reply.get(i));
						}
					}
					list_bbs_ata.addAll(moreList);
					// 重新填充数据
					fillBBSltData();
				}
			}
		}
		
	// 填充数据,最新帖子
	private void fillBBSltData() {
		// 第一次请求
		if (adapter_mybbs == null) {
			// The adapter is already built in onViewCreated, so normally the else branch rebinds
			// the same list; each fill also resets the stored unread reply count to 0.
			adapter_mybbs = new ReplyMessageAdapter(activity,
					list_bbs_ata);
			replymy_listview.setAdapter(adapter_mybbs);
		} else {
			// 重新设置数据源
			adapter_mybbs.setReplies(list_bbs_ata);
			adapter_mybbs.notifyDataSetChanged();
		}
		//将消息数量置为0
		MedfyPreferences.getInstance().setReplyMyNum(0);
	}

	private void showFooter() {
		replymy_listview.setFootImg(View.VISIBLE,
				R.drawable.nvren_refresh_end);
		replymy_listview.setFootHintViewVisi(View.VISIBLE);
		replymy_listview.setFootText("亲，已是最新数据");
	}
	
	private MessageSink requestListener = new MessageSink() {
		@Override
		public void sendMessage(Message msg) {
			// 100 reruns requestData; 102 carries an ArrayList of ReplyItem in obj and the mode in
			// arg1; 104 and 109 only end the pull animations and show the end footer.
			switch (msg.what) {
			case 100:
				requestData();
				break;
			case 102:
				ArrayList<ReplyItem> list_tpp = (ArrayList<ReplyItem>) msg.obj;
				final int refreshMode = msg.arg1;
				// 数据不为空
				if (list_tpp != null && !list_tpp.isEmpty()) {
					// 更新空数据视图的显示
					showViewVisiblity();
					// Labels the tab with the stored unread count unless it reads "Ta关注的"; a count
					// of 3 gives "回复我的(3)". The count is read here, before fillBBSltData sets it
					// to 0.
					if(AboutUserActivity.tabReplyMy != null && !AboutUserActivity.tabReplyMy.getText().equals("Ta关注的")){
						if(MedfyPreferences.getInstance().getReplyMyNum() > 0){
							AboutUserActivity.tabReplyMy.setText("回复我的("+MedfyPreferences.getInstance().getReplyMyNum()+")");
						}else{
							AboutUserActivity.tabReplyMy.setText("回复我的");
						}
					}
					
					if (refreshMode == 111) {
						replymy_listview.setFootImg(View.GONE,
								R.drawable.nvren_refresh_end);
						replymy_listview.setFootHintViewVisi(View.VISIBLE);
						replymy_listview.setFootText("亲，上拉可以加载更多");
						replymy_listview.stopRefresh();
						// 清空
						list_bbs_ata.clear();
						list_bbs_ata.addAll(list_tpp);
						fillBBSltData();
						// After 2000 ms MyTimerTask.run stores the current time as the reply time,
						// then the timer is cancelled so its thread ends.
						final Timer timer = new Timer();
						timer.schedule(new MyTimerTask() {
							@Override
							public void run() {
								super.run();
								timer.cancel();
							}
						}, 2000);
					} else if (refreshMode == 222) {
						replymy_listview.stopLoadMore();
						// Load-more merges the page; fewer than 20 items, the page size sent as
						// num, marks the last page and shows the end footer.
						isMyTopicExit(list_tpp);
						// 如果少于一页(20条)，底部显示已是最新数据
						if (list_tpp.size() < 20) {
							showFooter();
						} else {
							replymy_listview.setFootImg(View.GONE,
									R.drawable.nvren_refresh_end);
							replymy_listview.setFootHintViewVisi(View.VISIBLE);
							replymy_listview.setFootText("亲，上拉可以加载更多");
						}
					}

				}
				// Runs even when the page is empty, so an empty first result shows the no-data
				// layout.
				showViewVisiblity();
				break;
			case 104:
				showFooter();
				showViewVisiblity();
				replymy_listview.stopLoadMore();
				replymy_listview.stopRefresh();
				break;
			case 109:
				showFooter();
				replymy_listview.stopLoadMore();
				replymy_listview.stopRefresh();
				showViewVisiblity();
				break;
			}
		}
	};
	
	private void setListener() {
		
		// Needs adapter_mybbs, so it must run after the adapter is built in onViewCreated.
		adapter_mybbs.setOnReplyActionListener(new ReplyActionImpl());
	}
	
	private class ReplyActionImpl implements ReplyMessageAdapter.OnReplyActionListener{

		@Override
		public void onGoodButton(int position, View anchor) {
			// The adapter position indexes straight into list_bbs_ata because the adapter was
			// given this same list.
			ReplyItem item = list_bbs_ata.get(position);
			if (item != null) {
				Intent in = new Intent(activity, ReplyActivity.class);
				in.putExtra("topicid", String.valueOf(item.getTopicId()));
				in.putExtra("item",item);
				in.putExtra("floor",Integer.valueOf(item.getFloor())); 
				activity.startActivity(in);
			}
		}

		@Override
		public void onClickLayout(int position) {
			ReplyItem item = list_bbs_ata.get(position);
			if (item != null) {
				// Opens the article with the item passed as a Parcelable under "replyItem".
				Intent intent = new Intent(activity, ArticleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("replyItem", item);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		}
		
	}
	
	// 定时器
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// 更新时间
			String time = TimeUtil.getCurrentTime();
			MedfyPreferences.getInstance().setReplyMyTime(time);
		}
	}
	
}
