/*
 * Builds and runs the home screen's topic list panel. It inflates a layout that holds an XListView
 * with a footer, shows a spinning progress image while loading, and fills the list from network
 * replies. Two loaders share one MessageSink. Request code 108 fetches forum topics through the
 * page loader, and any other code fetches replies to the user's topics through the list loader.
 * refreshTopicListUI is the main entry point. While WjArticleActivity.digestMode is true, a
 * refresh skips clearing and reloading the list. Row, banner, post and more clicks all set that
 * flag.
 */
package com.obdera.medfy.phone.faq.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.favorite.TopicListLoader;
import com.obdera.medfy.phone.faq.favorite.TopicPageLoader;
import com.obdera.medfy.phone.faq.entity.AnswerForum;
import com.obdera.medfy.phone.faq.service.AnswerService;
import com.obdera.medfy.phone.faq.service.RelpyService;
import com.obdera.medfy.phone.faq.ui.AboutUserActivity;
import com.obdera.medfy.phone.faq.ui.AnswerPartsActivity;
import com.obdera.medfy.phone.faq.ui.PostActivity;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.adapter.TopicListAdapter2;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The Context must be an Activity, because the adapter, the toasts and startActivityForResult all
 * cast it to one.
 */
public class HomeTopicListView implements View.OnClickListener {
	private Context context;
	private Intent intent;
	private TextView mymessage_tv, main_answer_tv, main_other_tv,
			main_more_tv, nonet_tv;
	/**
	 * Static and reassigned in initView, so each new instance replaces the view that earlier
	 * instances set.
	 */
	public static TextView main_part_tv;
	private TopicListAdapter2 adapter_mybbs;
	private RelativeLayout answer_tv;
	private ArrayList<TopicItem> list_bbs_ata = new ArrayList<TopicItem>();
	private int index = 0;
	/**
	 * Sent as forumid for code 108 and parsed with Integer.valueOf on a "more" click, so it must
	 * hold an integer there.
	 */
	public static String FORUMID = SiteIds.moduleId;
	private XListView main_listview_bbs;
	private View footerview;
	private TopicPageLoader answerPartsRequest;
	private TopicListLoader answerCommonRequest;

	/**
	 * Feeds the random page choice; clearData resets it to 0, which gives zero pages and an offset
	 * of 0.
	 */
	public static int allNums = 0;
	/**
	 * Sent with requests only in mode 2, and passed as a string to PostActivity.
	 */
	public static int ttid;
	private LinearLayout ll_progress;
	private ImageView iv_loading;
	private LinearLayout answers_no_question_layout;
	private int mode;
	/**
	 * When true, the next 103 reply is thrown away and the flag is reset.
	 */
	public static boolean isonpause = false;
	private View rootView;
	private int pagers;
	private int num;
	private LinearLayout home_footer;
	private RelpyService service;
	private AnswerService answerService;
	ScrollView main_scrollview;

	/**
	 * requestListener is already set here, because field initializers run before the constructor
	 * body; initView must run before setListener, which uses the views it finds.
	 */
	public HomeTopicListView(Context context, ScrollView main_scrollview) {
		this.main_scrollview = main_scrollview;
		mode = MedfyPreferences.getInstance().getMyMode();
		this.context = context;
		service = new RelpyService(context);
		answerService = new AnswerService(context);
		answerCommonRequest = new TopicListLoader(context, requestListener);
		answerPartsRequest = new TopicPageLoader(context, requestListener, "首页");
		initView();
		setListener();
	}

	public View getView() {
		return rootView;
	}

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(R.layout.nvren_main_topic,
				null);
		answer_tv = (RelativeLayout) rootView.findViewById(R.id.message_layout);
		nonet_tv = (TextView) rootView.findViewById(R.id.nonet_tv);
		mymessage_tv = (TextView) rootView.findViewById(R.id.mymessage_tv);
		main_part_tv = (TextView) rootView.findViewById(R.id.main_part_tv);
		main_answer_tv = (TextView) rootView.findViewById(R.id.main_answer_tv);
		main_listview_bbs = (XListView) rootView
				.findViewById(R.id.main_listview_bbs);
		// Pull-to-refresh and pull-to-load are both turned off, so the list changes only through
		// explicit requests.
		main_listview_bbs.setFootHintViewVisi(View.GONE);
		main_listview_bbs.setPullLoadEnable(false);
		main_listview_bbs.setPullRefreshEnable(false);
		main_listview_bbs.setSelector(R.color.addnol);
		footerview = LayoutInflater.from(context).inflate(
				R.layout.nvren_main_listview_footer, null);
		home_footer = (LinearLayout) footerview.findViewById(R.id.home_footer);
		main_other_tv = (TextView) footerview.findViewById(R.id.main_other_tv);
		main_more_tv = (TextView) footerview.findViewById(R.id.main_more_tv);
		// The footer stays hidden until a 103 reply brings topics.
		home_footer.setVisibility(View.GONE);
		main_listview_bbs.addFooterView(footerview);
		// The adapter is built on the same list instance, so clearing or adding to list_bbs_ata
		// shows up after a notify.
		adapter_mybbs = new TopicListAdapter2((Activity) context, list_bbs_ata,0);
		main_listview_bbs.setAdapter(adapter_mybbs);
		iv_loading = (ImageView) rootView.findViewById(R.id.iv_loading);
		ll_progress = (LinearLayout) rootView.findViewById(R.id.ll_progress);
		answers_no_question_layout = (LinearLayout) rootView
				.findViewById(R.id.layout_no_my_question);
	}

	/**
	 * Hides the list, footer and empty layout, then spins the image about its centre at 3000 ms
	 * per turn, repeating for Integer.MAX_VALUE turns.
	 */
	public void showZBDialog() {
		ll_progress.setVisibility(View.VISIBLE);
		main_listview_bbs.setVisibility(View.GONE);
		home_footer.setVisibility(View.GONE);
		answers_no_question_layout.setVisibility(View.GONE);
		RotateAnimation ra = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(3000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		iv_loading.startAnimation(ra);
	}

	/**
	 * The footer is not restored here; the 103 handler does that.
	 */
	public void hideZBDialog() {
		ll_progress.setVisibility(View.GONE);
		main_listview_bbs.setVisibility(View.VISIBLE);
		iv_loading.clearAnimation();
	}

	private void setListener() {
		main_listview_bbs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are offset by one, so position 1 is list_bbs_ata.get(0); position 0 and
				// positions past the data, such as the footer, are ignored.
				if (position < 1 || position > list_bbs_ata.size()) {
					return;
				}
				WjArticleActivity.digestMode = true;
				if (list_bbs_ata != null && list_bbs_ata.size() > 0) {
					// Greys the title and reply count to mark the row read, and markClicked
					// records the topic id.
					TextView title_tv = (TextView) view.findViewById(R.id.bbs_listitem_title);
					TextView replytimes_tv = (TextView) view.findViewById(R.id.bbs_listitem_replies);
					replytimes_tv.setTextColor(context.getResources()
							.getColor(R.color.gray));
					title_tv.setTextColor(context.getResources().getColor(
							R.color.gray));
					TopicItem topicCode = list_bbs_ata.get(position - 1);
					if (null != topicCode) {
						answerService.markClicked(topicCode.getTopicId());
						Intent intent_detail = new Intent(context,
								WjArticleActivity.class);
						Bundle bd = new Bundle();
						bd.putParcelable("topic", topicCode);
						// The start index and the full list are passed along so the article screen
						// can page through; the result comes back under request code 200.
						bd.putInt("startIndex", position - 1);
						bd.putParcelableArrayList("list", list_bbs_ata);
						bd.putInt("type", 8);
						intent_detail.putExtras(bd);
						((Activity) context).startActivityForResult(
								intent_detail, 200);
					}
				}
			}
		});
		answer_tv.setOnClickListener(this);
		main_answer_tv.setOnClickListener(this);
		main_other_tv.setOnClickListener(this);
		main_more_tv.setOnClickListener(this);
		nonet_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_other_tv:
			if (NetworkUtils.isNetworkAvailable(context)) {
				main_scrollview.smoothScrollTo(0, 0);
				showZBDialog();
				setAdapter();
				// pick a random page of 20 topics, from at most 20 pages
				pagers = allNums / 20;
				if (pagers > 20) {
					pagers = 20;
				}
				// With allNums 75, pagers is 3 and num is first 0 to 2, then 1 to 3, then back to
				// 0 to 2 because pagers is below 20, so the offset is 0, 20 or 40; with allNums
				// 1000, pagers is capped at 20 and num stays 1 to 20, so the offset is 20 to 400.
				num = (int) (Math.random() * pagers);
				num = num + 1;
				if (pagers < 20) {
					num = num - 1;
				}
				index = num * 20;
				// Code 108 sends the request through the page loader.
				netAllTopics(108, index, 111, 2);
			} else {
				new ToastView().toast((Activity) context,
						R.drawable.nvren_pop_alert_btn, "无网络，请检查您的网络");
			}
			break;
		// The no-network text works as a retry and runs a full refresh.
		case R.id.nonet_tv:
			refreshTopicListUI();
			break;
		case R.id.message_layout:
			WjArticleActivity.digestMode = true;
			answer_tv.setVisibility(View.GONE);
			// The banner is hidden either way; a guest is sent to login under request code 0
			// instead of to tab 1 of the user screen.
			if (PageExtra.isLogin()) {
				intent = new Intent(context, AboutUserActivity.class);
				intent.putExtra("tab", 1);
				context.startActivity(intent);
			} else {
				intent = new Intent(context, LoginActivity.class);
				((Activity) context).startActivityForResult(intent, 0);
			}
			break;
		case R.id.main_answer_tv:
			WjArticleActivity.digestMode = true;
			intent = new Intent(context, PostActivity.class);
			intent.putExtra("forumid", FORUMID);
			intent.putExtra("forumtitle", "");
			intent.putExtra("ttid", String.valueOf(ttid));
			context.startActivity(intent);
			break;
		case R.id.main_more_tv:
			WjArticleActivity.digestMode = true;
			// Only mode 1 acts, opening the forum with its id and a title looked up by the
			// service.
			if (mode == 1) {
				AnswerForum forum = new AnswerForum();
				forum.setForumid(Integer.valueOf(FORUMID));
				forum.setForumtitle(service.getForumTitle(Integer
						.valueOf(FORUMID)));
				intent = new Intent(context, AnswerPartsActivity.class);
				intent.putExtra("forum", forum);
				context.startActivity(intent);
			} else if (mode == 2) {
			}
			break;
		}
	}

	/**
	 * Builds the request parameters, always with a page size of 20. The key is SignUtils.sign over
	 * the pkey joined with the current time, and that same time string is sent as applytime.
	 */
	private void netAllTopics(int code, int index, int number, int sign) {
		Map<String, String> parames = new HashMap<String, String>();
		String applyTime = TimeUtil.getCurrentTime();
		String tmPkey = AppConfig.getPkey() + applyTime;
		String key = SignUtils.sign(tmPkey);
		parames.put("SID", PageExtra.getUid());
		parames.put("verifytag", "0");
		parames.put("newtag", "1");
		parames.put("offset", String.valueOf(index));
		parames.put("siteid", SiteIds.siteId);
		parames.put("key", key);
		parames.put("applytime", applyTime);
		parames.put("num", String.valueOf(20));
		parames.put("pictag", "0");

		if (code == 108) {
			if (mode == 2) {
				parames.put("ttid", String.valueOf(ttid));
			}
			parames.put("from", "forum");
			parames.put("forumid", FORUMID);
			answerPartsRequest.loadTopics(code, index, number, parames);
		} else {
			// The non-108 path asks for replies to the user's topics across every stored forum id,
			// through the list loader.
			parames.put("forumid",
					MedfyPreferences.getInstance().getAllFormIds());
			parames.put("from", "replymytopic");
			parames.put("uid", PageExtra.getUid());
			answerCommonRequest.loadTopics(code, index, number, parames, FORUMID, 0);
		}
	}

	/**
	 * One sink serves both loaders and dispatches on msg.what. Because arg2 is compared against
	 * 108, failures of the other request leave the list untouched.
	 */
	private MessageSink requestListener = new MessageSink() {
		// Holds the last count shown in the message banner.
		private int nums;

		@Override
		public void sendMessage(Message msg) {
			if (null == msg) {
				return;
			}
			int errorCode = msg.arg2;
			switch (msg.what) {
			case 102:
				// The banner is shown only for a count above zero; with zero, its visibility is
				// left as it is.
				if (MedfyPreferences.getInstance().getReplyMyNum() > 0) {
					nums = MedfyPreferences.getInstance().getReplyMyNum();
					answer_tv.setVisibility(View.VISIBLE);
					mymessage_tv.setText("Hi，有" + nums + "条新消息");
				} else {
					nums = 0;
				}
				break;
			case 103: {
				if (isonpause) {
					isonpause = false;
					break;
				}
				@SuppressWarnings("unchecked")
				ArrayList<TopicItem> topics = (ArrayList<TopicItem>) msg.obj;
				// A null payload leaves the progress indicator and the list unchanged.
				if (topics != null) {
					hideZBDialog();
					home_footer.setVisibility(View.VISIBLE);
					// The list is replaced, not appended to, so each reply is one whole page.
					list_bbs_ata.clear();
					list_bbs_ata.addAll(topics);
					setAdapter();
					main_scrollview.smoothScrollTo(0, 0);
				}
				break;
			}
			case 104:
				if (errorCode == 108) {
					hideZBDialog();
					main_listview_bbs.setVisibility(View.GONE);
					answers_no_question_layout.setVisibility(View.VISIBLE);
				}
				break;
			case 109:
				if (errorCode == 108) {
					hideZBDialog();
					main_listview_bbs.setVisibility(View.GONE);
					answers_no_question_layout.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * Nulling the adapter makes the next setAdapter build and attach a new one.
	 */
	public void clearData() {
		if (!WjArticleActivity.digestMode) {
			main_scrollview.smoothScrollTo(0, 0);
			allNums = 0;
			list_bbs_ata.clear();
			adapter_mybbs = null;
			showZBDialog();
		}
	}

	/**
	 * Rereads the mode first. A logged-in user always gets a code 110 request for replies, while
	 * the topic list reloads only when digestMode is false. With no network, the no-network text
	 * is shown and the list is hidden.
	 */
	public void refreshTopicListUI() {
		mode = MedfyPreferences.getInstance().getMyMode();
		answers_no_question_layout.setVisibility(View.GONE);
		if (NetworkUtils.isNetworkAvailable(context)) {
			nonet_tv.setVisibility(View.GONE);
			if (PageExtra.isLogin()) {
				netAllTopics(110, 0, 111, 0);
			}
			if (!WjArticleActivity.digestMode) {
				clearData();
				main_scrollview.smoothScrollTo(0, 0);
				// Builds a fresh list loader that is still wired to the shared sink.
				answerCommonRequest = new TopicListLoader(context,
						requestListener);
				setAdapter();
				netAllTopics(108, 0, 111, 1);
				WjArticleActivity.digestMode = false;
			}
		} else {
			nonet_tv.setVisibility(View.VISIBLE);
			ll_progress.setVisibility(View.GONE);
			main_listview_bbs.setVisibility(View.GONE);
			iv_loading.clearAnimation();
			new ToastView().toast((Activity) context,
					R.drawable.nvren_pop_alert_btn, "无网络，请检查您的网络");
		}
	}

	/**
	 * Creates and attaches an adapter if clearData dropped it; otherwise it points the existing
	 * adapter at the list and notifies it.
	 */
	private void setAdapter() {
		if (adapter_mybbs == null) {
			adapter_mybbs = new TopicListAdapter2((Activity) context,
					list_bbs_ata,0);
			main_listview_bbs.setAdapter(adapter_mybbs);
		} else {
			adapter_mybbs.setTopics(list_bbs_ata);
			adapter_mybbs.notifyDataSetChanged();
		}
	}
}
