/*
 * Shows a forum's question-and-answer topics as a pull-to-refresh list, with a rotating banner of
 * digest topics above it. Cached topics are read from TopicsService first, so the list can appear
 * at once. When the page becomes visible, or resumes with needLoad set, two network loads run: one
 * for the digest banner (type 109) and one for the list (type 108). Loader results come back
 * through messageHandler, which reads msg.what for the outcome, arg1 for refresh (111) versus
 * load-more (222) and arg2 for the data type, and then replaces or appends topics or rebuilds the
 * banner. A broadcast sets needLoad again, so the next visible or resumed state fetches the first
 * page again.
 */
package com.obdera.medfy.phone.faq.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.faq.adapter.ArticlePagerAdapter;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.favorite.TopicListLoader;
import com.obdera.medfy.phone.faq.favorite.TopicPageLoader;
import com.obdera.medfy.phone.faq.service.AnswerService;
import com.obdera.medfy.phone.faq.service.TopicsService;
import com.obdera.medfy.phone.faq.ui.SearchActivity;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.faq.view.AutoScrollViewPager;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.health.adapter.TopicListAdapter2;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 经典问答
 */
@SuppressLint("ValidFragment")
public class AnswerFragment extends Fragment implements View.OnClickListener {
	/* 加载动画 */
	private ImageView loadingImage;
	/* 加载动画的控件容器 */
	private LinearLayout progressLayout;
	/* 搜索入口 */
	private LinearLayout searchLayout;
	/**
	 * Header text for today's update count; only showTodayCount fills it, and only for the "全部"
	 * category.
	 */
	private TextView refreshText;
	/** 头部广告局部刷新布局 */
	private FrameLayout headLayout;

	/* 显示轮播广告的viewpager */
	private AutoScrollViewPager bannerPager;
	/** 轮播图index显示点点 */
	private ImageView[] dots;
	/** 多个点点的容器控件 */
	private LinearLayout dotsGroup;

	/* 轮播广告的适配器 */
	private ArticlePagerAdapter bannerAdapter;
	/* 精华 */
	ArrayList<TopicItem> digestTopics = new ArrayList<>();// 顶部TopicItem
	/**
	 * Type value used for digest loads; loadTopics and messageHandler compare against it to route
	 * data to the banner.
	 */
	private final int digestType = 109;// 精华的类型
	/**
	 * Pages of the banner pager; showBanner rebuilds this list and may add repeated pages so the
	 * pager has enough pages to cycle.
	 */
	private ArrayList<View> bannerViews = new ArrayList<View>();
	/* 存储上一次刷新或加载更多成功的时间 */
	public String lastTime;
	/**
	 * markClicked is called with a topic id on each list tap, and clearAllClicked when the page
	 * stops being visible.
	 */
	private AnswerService answerService;

	private LayoutInflater layoutInflater;
	/* 当前活动页面的上下文  */
	private Context context;

	/**
	 * Source of the cached topics and digest topics that loadInitialData reads before any network
	 * load.
	 */
	private TopicsService topicsService;
	private View rootView;
	private RefreshReceiver refreshReceiver;
	private View headerView;
	/* 问答列表 */
	private XListView listView;
	/* 经典问答的列表数据 */
	private ArrayList<TopicItem> topics = new ArrayList<TopicItem>();

	/* 列表的适配器 */
	private TopicListAdapter2 adapter;
	/**
	 * Number of distinct banner items, capped at 5; it is also the number of indicator dots.
	 */
	int bannerCount = 0;
	/* 类别 */
	private String category;
	/* 论坛的ForumId */
	private String forumId;
	/* 是否需要加载 */
	private boolean needLoad;
	/**
	 * Read from MedfyPreferences by showTodayCount and shown both in the header and in a toast.
	 */
	private String todayUpdateCount;
	public static int sPageIndex = 0;
	/** 经典问答列表加载器 */
	private TopicPageLoader topicLoader;
	/** 经典问答我的小窝加载器 */
	private TopicListLoader replyLoader;

	@SuppressLint("ValidFragment")
	public AnswerFragment(Activity context, String forumId, String category) {
		// The context is always an Activity here and is later cast back to one for adapters,
		// toasts and starting activities.
		this.context = context;
		answerService = new AnswerService(context);
		topicsService = new TopicsService(context);
		this.forumId = forumId;
		this.category = category;

		// messageHandler is a field initializer, so it is already set when the constructor body
		// passes it to both loaders.
		replyLoader = new TopicListLoader(this.context, messageHandler);
		topicLoader = new TopicPageLoader(this.context, messageHandler,
				"问答");
		// Kept as arguments too, for the copy the system recreates with the no-argument
		// constructor (onAttach).
		Bundle arguments = new Bundle();
		arguments.putString("forumId", forumId);
		arguments.putString("category", category);
		setArguments(arguments);
	}

	public AnswerFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A fragment the system recreated has only its arguments.
		if (context == null) {
			// context is null only after the no-argument constructor, so this branch rebuilds the
			// services and loaders from the saved arguments and the attaching activity; a fragment
			// built with the full constructor keeps its own.
			forumId = getArguments().getString("forumId");
			category = getArguments().getString("category");
			context = activity;
			answerService = new AnswerService(context);
			topicsService = new TopicsService(context);
			replyLoader = new TopicListLoader(context, messageHandler);
			topicLoader = new TopicPageLoader(context, messageHandler, "问答");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		this.layoutInflater = inflater;
		// Arms the first network fetch; fetchFirstPage does nothing until this is true, so
		// visibility changes reported before the view exists start no loads.
		needLoad = true;
		return inflater.inflate(R.layout.nvren_answer_view_layout, container,
		        false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		rootView = view;
		refreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter(
		        "com.obdera.med.safe.refreshFaqView");
		// Registered on the stored context; onDestroy unregisters the same receiver.
		context.registerReceiver(refreshReceiver, filter);
		// Order matters: initHeaderViews finds the list inside rootView and adds the header to it,
		// initListView then sets the adapter on that list, and loadInitialData needs both.
		initHeaderViews();
		initListView();
		loadInitialData();
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 从数据库读取数据
	 */
	private void loadInitialData() {
		// "全部" reads the cache with forum 0 and second argument 1; other categories pass forumId
		// as a number, so Integer.valueOf throws NumberFormatException if forumId is not numeric.
		if (category.equals("全部")) {
			topics = topicsService.getTopics(0, 1);
			digestTopics = topicsService.getDigestTopics(0, 1);
		} else {
			topics = topicsService.getTopics(Integer.valueOf(forumId), 0);
			digestTopics = topicsService.getDigestTopics(
					Integer.valueOf(forumId), 0);

		}
		// With cached topics the list shows at once; with none the spinner stays until the first
		// loader message calls hideLoading.
		if (topics != null && topics.size() > 0) {
			hideLoading();
			refreshAdapter();
		} else {
			showLoading();
		}
		if (digestTopics != null && digestTopics.size() > 0) {
			// Cached digests build the banner only when there are more than 3, so 3 cached items
			// leave the header hidden; network results show any non-empty set.
			if (digestTopics.size() > 3) {
				showBanner(digestTopics);
			}
		}
		// 只有“全部”分类设置该模式
		if ("全部".equals(category) && topicLoader != null) {
			topicLoader.setMode(1);
		}
	}

	/**
	 * 初始化顶部view
	 */
	public void initHeaderViews() {
		// Inflated without a parent because addHeaderView below attaches it to the list.
		headerView = layoutInflater.inflate(
		        R.layout.nvren_new_answer_headview_layout, null);
		refreshText = (TextView) headerView.findViewById(R.id.refresh);
		headLayout = (FrameLayout) headerView.findViewById(R.id.headview_layout);
		dotsGroup = (LinearLayout) headerView.findViewById(R.id.dianviewGroup);
		searchLayout = (LinearLayout) headerView.findViewById(R.id.search);
		// The search entry stays hidden until showTodayCount makes it visible for the "全部"
		// category.
		searchLayout.setVisibility(View.GONE);
		bannerPager = (AutoScrollViewPager) headerView
		        .findViewById(R.id.child_viewpager);
		searchLayout.setOnClickListener(this);

		progressLayout = (LinearLayout) rootView.findViewById(R.id.ll_progress);
		loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);

		listView = (XListView) rootView.findViewById(R.id.answer_xlistview);

		listView.addHeaderView(headerView);
		bannerAdapter = new ArticlePagerAdapter(bannerViews);
		bannerPager.setAdapter(bannerAdapter);
		bannerPager.setOnPageChangeListener(new PageChangeListener());
		// 自动播放
		bannerPager.setInterval(6000);
		bannerPager.setOffscreenPageLimit(1);
		// The banner header stays hidden until showBanner has data to show.
		headLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示加载动画
	 */
	public void showLoading() {

		progressLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		// Turns the icon a full circle around its centre once per second at linear speed; the
		// repeat count keeps it running until hideLoading clears the animation.
		RotateAnimation animation = new RotateAnimation(0, 360,
		        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
		        0.5f);
		animation.setDuration(1000);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Integer.MAX_VALUE);
		loadingImage.startAnimation(animation);
	}

	/**
	 * 隐藏加载动画
	 */
	public void hideLoading() {
		progressLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		loadingImage.clearAnimation();
	}

	@Override
	public View getView() {
		// Returns the view stored in onViewCreated, which onDestroyView sets back to null.
		return rootView;
	}

	/** 头部轮播广告 */
	private void showBanner(ArrayList<TopicItem> list) {
		headLayout.setVisibility(View.VISIBLE);
		// Old pages and dots are dropped first, so each refresh rebuilds the banner instead of
		// adding to it.
		bannerViews.clear();
		dotsGroup.removeAllViews();
		bannerCount = list.size();
		if (bannerCount >= 5) {
			bannerCount = 5;
		}

		dots = new ImageView[bannerCount];
		// 循环取得小点图片
		for (int i = 0; i < bannerCount; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.WRAP_CONTENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			imageView.setLayoutParams(layoutParams);
			dots[i] = imageView;
			// The first dot starts selected, matching the start page chosen at the end, whose
			// index modulo the dot count is 0.
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.nvren_shape_big);
			} else {
				dots[i].setBackgroundResource(R.drawable.nvren_shape_litter);
			}
			dotsGroup.addView(dots[i]);
		}

		for (int i = 0; i < bannerCount; i++) {
			TopicItem topicItem = list.get(i);
			ChildView childView = new ChildView((Activity) context, topicItem,
			        i, list);
			bannerViews.add(childView.getView());
		}
		// With few items, pages are repeated so the pager has more to cycle: 1 item gives 3 pages,
		// 2 give 4, 3 give 6, while 4 or 5 items are used once each. The dots stay at bannerCount,
		// and onPageSelected maps any page back with a modulo.
		if (bannerCount == 1) {
			for (int i = 0; i < 2; i++) {
				TopicItem topicItem = list.get(0);
				ChildView childView = new ChildView((Activity) context,
				        topicItem, i, list);
				bannerViews.add(childView.getView());
			}
		} else if (bannerCount == 2) {
			for (int i = 0; i < list.size(); i++) {
				TopicItem topicItem = list.get(i);
				ChildView childView = new ChildView((Activity) context,
				        topicItem, i, list);
				bannerViews.add(childView.getView());
			}
		} else if (bannerCount == 3) {
			for (int i = 0; i < list.size(); i++) {
				TopicItem topicItem = list.get(i);
				ChildView childView = new ChildView((Activity) context,
				        topicItem, i, list);
				bannerViews.add(childView.getView());
			}
		}
		bannerAdapter.setViews(bannerViews);
		// The start index is the largest multiple of the page count not above Integer.MAX_VALUE /
		// 2, so the pager can swipe far both ways and opens on page 0; for example, with 4 pages
		// it is 1073741823 - 3 = 1073741820.
		bannerAdapter.notifyDataSetChanged();
		// 从中间位置开始，以便左右循环滑动
		bannerPager.setCurrentItem(Integer.MAX_VALUE / 2
		        - Integer.MAX_VALUE / 2 % bannerViews.size());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {

			// Runs at most once per needLoad cycle, because fetchFirstPage clears the flag before
			// loading.
			fetchFirstPage();

		} else {
			// Hiding the page drops every click mark held by answerService.
			answerService.clearAllClicked();
		}
	}

	/* 获取第一页数据 */
	private void fetchFirstPage() {
		if (needLoad) {
			needLoad = false;
			// Clearing lastTime resets the load-more cursor; the refresh result sets it again from
			// its last item.
			lastTime = "";
			if (NetworkUtils.isNetworkAvailable(context)) {
				// 更正ListView列表视图的刷新状态
				listView.showProgressTitle();
				// Both loads use offset 0 and tag 111, so the handler treats both as refreshes:
				// the digest result rebuilds the banner and the list result replaces topics.
				loadTopics(digestType, 0, 111);
				loadTopics(108, 0, 111);
			} else {
				new ToastView().toast((Activity) context,
				        R.drawable.nvren_pop_alert_btn, "无网络，请检查您的网络");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the visible page auto-scrolls and fetches; RefreshReceiver can set needLoad again,
		// so a resume after that broadcast fetches the first page again.
		if (getUserVisibleHint()) {
			bannerPager.startAutoScroll();
			// 判断是不是第一次进来
			if (needLoad) {
				fetchFirstPage();
			}
		}
	}

	/** 初始化ListView列表视图 */
	private void initListView() {
		adapter = new TopicListAdapter2((Activity) context, topics, 0);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setSelector(R.color.addnol);
		listView.setFootHintViewVisi(View.GONE);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			// Pull-down refresh reloads only the list from offset 0; the banner is refreshed only
			// through fetchFirstPage.
			@Override
			public void onRefresh() {
				// 刷新请求数据
				loadTopics(108, 0, 111);
			}

			@Override
			public void onLoadMore() {// 点击加载更多事件
				// Load-more uses the current list size as its offset, so 40 loaded topics request
				// from offset 40; it is skipped while the list is empty.
				if (topics != null && topics.size() > 0) {
					loadTopics(108, topics.size(), 222);
				}
			}
		}, 0X01F8);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				// 列表前两项为头部
				if (position - 2 >= 0 && position - 2 < topics.size()) {
					// For example, position 2 maps to topics[0]; the article screen receives the
					// item, its index and the whole list.
					TopicItem item = topics.get(position - 2);
					if (item != null) {
						adapter.notifyDataSetChanged();
						answerService.markClicked(item.getTopicId());
						openArticle(item, position - 2, topics);
					}
				}
			}
		});
	}

	/** 加载帖子 ，公用API*/
	private void loadTopics(int type, int offset, int dataTag) {
		// Each request is signed: key is SignUtils.sign over the AppConfig key joined with the
		// current time, and the same time is sent as applytime.
		Map<String, String> params = new HashMap<String, String>();
		String applyTime = TimeUtil.getCurrentTime();
		String key = SignUtils.sign(AppConfig.getPkey() + applyTime);
		params.put("SID", PageExtra.getUid());
		params.put("verifytag", "0");
		params.put("newtag", "1");
		params.put("forumid", forumId);
		params.put("offset", String.valueOf(offset));
		// Only load-more (222) sends lastTime as the paging time; the digest branch below
		// overwrites time with an empty string.
		if (dataTag == 222) {
			params.put("time", lastTime);
		}
		params.put("siteid", SiteIds.siteId);
		params.put("key", key);
		params.put("applytime", applyTime);

		// Digest and list loads go through topicLoader; any other type goes through replyLoader
		// together with the forum id.
		if (type == digestType) {
			// 精华
			params.put("from", "digesttopic");
			params.put("num", String.valueOf(20));
			params.put("pictag", "1");
			params.put("time", "");
			topicLoader.loadTopics(type, offset, dataTag, params);
		} else if (type == 108) {
			// 列表
			params.put("num", String.valueOf(20));
			params.put("from", "forum");
			params.put("pictag", "0");
			topicLoader.loadTopics(type, offset, dataTag, params);
		} else {// 我的小窝
			params.put("num", String.valueOf(20));
			params.put("pictag", "0");
			params.put("from", "replymytopic");
			params.put("uid", PageExtra.getUid());
			replyLoader.loadTopics(type, offset, dataTag, params, forumId, 0);
		}

	}

	/** 添加topics */
	private void appendTopics(ArrayList<TopicItem> topicItems) {
		// Results are merged only into a non-empty list; if topics is empty, the incoming items
		// are not added.
		if (topicItems.size() > 0) {
			List<TopicItem> newTopics = new ArrayList<TopicItem>();
			if (topics.size() > 0) {
				// Skips incoming items whose topic id equals, by ==, one already loaded, so
				// overlapping pages don't show twice; each item scans the whole current list.
				for (int i = 0; i < topicItems.size(); i++) {
					boolean flag = false;
					for (int j = 0; j < topics.size(); j++) {
						if (topicItems.get(i).getTopicId() == topics.get(j)
						        .getTopicId()) {
							flag = true;
							break;
						}
					}
					if (!flag) {
						newTopics.add(topicItems.get(i));
					}
				}
				topics.addAll(newTopics);
				if (topics.size() > 0) {
					// Moves the load-more cursor to the last item's time even when every incoming
					// item was a duplicate.
					lastTime = topics.get(topics.size() - 1).getLastTime();
					refreshAdapter();
				}
			}
		}
	}

	/** 停止ListView列表视图的下拉刷新动画 */
	private void finishRefresh(int dataTag) {
		// 111 ends the pull-down animation and 222 the load-more footer; other tags leave both
		// unchanged.
		if (dataTag == 111) {
			listView.stopRefresh();
		} else if (dataTag == 222) {
			listView.stopLoadMore();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The list is emptied and the adapter dropped; refreshAdapter builds a new adapter
		// whenever it finds none.
		topics.clear();
		bannerViews.clear();
		adapter = null;
		rootView = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with startAutoScroll in onResume, so the banner scrolls only while the fragment
		// is resumed.
		bannerPager.stopAutoScroll();
	}

	/** 显示当天帖子数目 */
	private void showTodayCount(ArrayList<TopicItem> topics) {
		if ("全部".equals(category)) {
			// The count shown is read from MedfyPreferences; only the "全部" category shows it,
			// together with the search entry.
			todayUpdateCount = MedfyPreferences.getInstance()
			        .getTitleFreshNumber();
			searchLayout.setVisibility(View.VISIBLE);
			refreshText.setText("(今日更新" + todayUpdateCount + "条)");
			new ToastView().toast((Activity) context,
			        R.drawable.nvren_pop_prompt_btn, "今日更新"
			                + todayUpdateCount + "条，众美女邀你来探讨 ");
		}
	}

	/** 刷新适配器 */
	private void refreshAdapter() {
		// Builds the adapter again if onDestroyView cleared it; otherwise it hands over the
		// current list and redraws.
		if (null == adapter) {
			adapter = new TopicListAdapter2((Activity) context, topics, 0);
			listView.setAdapter(adapter);
		} else {
			adapter.setTopics(topics);
			adapter.notifyDataSetChanged();
		}
	}

	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Redraws the list and sets needLoad, so the next resume or visibility change while
			// visible fetches the first page again.
			if (StringUtils.isNotEmpty(action)
			        && action.equalsIgnoreCase("com.obdera.med.safe.refreshFaqView")) {
				bannerPager.startAutoScroll();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				needLoad = true;
			}
		}
	}

	/** banner viewpager切换监听 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// dots is null until showBanner runs. The position is reduced modulo the dot count, so
			// page 1073741821 with 4 dots selects dot 1; that dot gets the big shape and all
			// others the small one.
			if (null != dots) {
				position = position % dots.length;
				for (int i = 0; i < dots.length; i++) {
					dots[i].setBackgroundResource(R.drawable.nvren_shape_big);
					if (position != i) {
						dots[i].setBackgroundResource(R.drawable.nvren_shape_litter);
					}
				}
			}

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.search:
				Intent intent = new Intent(context, SearchActivity.class);
				context.startActivity(intent);
				break;
			default:
				break;
		}
	}

	/** 打开文章 */
	private void openArticle(TopicItem topicItem, int startIndex,
	        ArrayList<TopicItem> topicItems) {
		Intent intent = new Intent(context, WjArticleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("topic", topicItem);
		bundle.putInt("startIndex", startIndex);
		bundle.putParcelableArrayList("list", topicItems);
		// Sends type 1 for the "全部" category and 4 otherwise; request code 100 identifies the
		// result.
		if(category.equals("全部"))
		{
			bundle.putInt("type", 1);
		}
		else{
			bundle.putInt("type", 4);
		}
		bundle.putString("formId", forumId);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, 100);
	}

	/** 获取文章返回值，添加到listItem */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Appends every topic returned by the article screen and moves the load-more cursor to the
		// last returned item.
		ArrayList<TopicItem> items = data
		        .getParcelableArrayListExtra("items");
		topics.addAll(items);
		lastTime = items.get(items.size() - 1).getLastTime();
		refreshAdapter();
	}

	/** 消息处理 */
	@SuppressWarnings("unchecked")
	private MessageSink messageHandler = new MessageSink() {
		// Runs for every loader result and hides the spinner first, whatever the outcome.
		@Override
		public void sendMessage(Message msg) {
			// arg1：111 刷新，222 加载更多；arg2：108 列表，109 精华
			int type = msg.arg2;
			int dataTag = msg.arg1;
			// 加载服务器的数据完成，因此需要隐藏掉加载图标
			hideLoading();
			switch (msg.what) {
				case 103: { // 加载完成
					ArrayList<TopicItem> topicItems = (ArrayList<TopicItem>) msg.obj;
					// A null or empty result changes neither the list nor the footer.
					if (topicItems != null && !topicItems.isEmpty()) {
						switch (dataTag) {
							case 111:
								switch (type) {
									case 108:
										// 刷新列表视图
										listView.stopRefresh();
										// A successful list refresh clears needLoad and replaces
										// the whole list rather than merging into it.
										needLoad = false;
										listView.setFootHintViewVisi(View.VISIBLE);
										showTodayCount(topicItems);
										topics.clear();
										topics.addAll(topicItems);
										lastTime = topicItems.get(
										        topicItems.size() - 1).getLastTime();
										refreshAdapter();
										break;
									case 109:
										// 刷新广告
										if (topicItems.size() > 0) {
											bannerPager.startAutoScroll();
											digestTopics.clear();
											digestTopics.addAll(topicItems);
											showBanner(digestTopics);
										} else {
											headLayout.setVisibility(View.GONE);
										}
										break;
									default:
										break;
								}
								break;
							case 222:
								listView.stopLoadMore();
								appendTopics(topicItems);
								break;
							default:
								break;
						}
						// A list page shorter than the requested 20 means the end was reached: 12
						// items show the end image and no-more-data text, while a full page
						// invites another load.
						if (type == 108) {
							if (topicItems.size() < 20) {
								listView.setFootImg(View.VISIBLE,
								        R.drawable.nvren_refresh_end);
								listView.setFootText("亲，已是最新数据");
							} else {
								listView.setFootImg(View.GONE,
								        R.drawable.nvren_refresh_end);
								listView.setFootText("亲，上拉可以加载更多");
							}
						}
					}
				}
					break;
				case 104: // 加载失败
					// A failed list load stops the animation named by the tag and shows a toast; a
					// failed digest load hides the banner and marks the list footer as at its end.
					if (type == 108) {
						finishRefresh(dataTag);
						new ToastView().toast((Activity) context,
						        R.drawable.pop_btn_prompt, "新帖在路上被拦截了，下拉刷新再试试");
					} else if (type == 109) {
						headLayout.setVisibility(View.GONE);
						listView.setFootHintViewVisi(View.VISIBLE);
						listView.setFootImg(View.VISIBLE,
						        R.drawable.nvren_refresh_end);
						listView.setFootText("亲，已是最新数据");
					}
					break;
				// msg.what 109 reports no data: the banner is hidden for digests, and for the list
				// the end image shows and the tagged animation stops.
				case 109: // 无数据
					if (type == 109) {
						headLayout.setVisibility(View.GONE);
					} else if (type == 108) {
						listView.setFootImg(View.VISIBLE,
						        R.drawable.nvren_refresh_end);
						finishRefresh(dataTag);
					}
					break;
				default:
					break;
			}
		}
	};
}
