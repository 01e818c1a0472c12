/*
 * Topic reader that pages through a list of topics in a ViewPager, with an operation bar above and
 * a reply footer below. initVariables turns the extras into a non-empty list and a clamped start
 * index. initViews builds bar and footer for the start topic and wires pages and footer to pass
 * replies to each other. Each page change repoints bar and footer. Reaching the last page asks for
 * the forum's next page; its new topics are appended and also kept so that finish can return them.
 */
package com.obdera.medfy.phone.faq.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.adapter.ArticleFragmentPagerAdapter;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.entity.ReplyItem;
import com.obdera.medfy.phone.faq.favorite.TopicPageLoader;
import com.obdera.medfy.phone.faq.service.AnswerService;
import com.obdera.medfy.phone.faq.service.UserDbService;
import com.obdera.medfy.phone.faq.view.WjArticleFooterView;
import com.obdera.medfy.phone.faq.view.WjArticleOperationView;
import com.obdera.medfy.phone.faq.view.WjArticleViewFragment;
import com.obdera.medfy.phone.health.entity.TopicContent;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 帖子详情: pages through the topics of the list it was opened from (extras topic, list,
 * startIndex, type, formId, code), with the follow/author/share bar and the reply box. Paging past
 * the last topic of a forum list loads the next page; those topics go back to the caller as
 * "items", with the last one's time as "time".
 */
public class WjArticleActivity extends AppFragmentActivity implements
		WjArticleOperationView.ArticleOperationClickListener {

	/** Dims the page while the reply box is open; a tap on it closes the box. */
	public static View coverImage;

	/** Set by the home block when it opens digest topics. */
	public static boolean digestMode = false;

	/** Hands the reply row that was tapped to the reply box. */
	public interface FooterUpdater {
		void update(ReplyItem item);
	}

	/** Hands a reply just sent to the page that shows it. */
	public interface FragmentUpdater {
		void update(ReplyItem item);
	}

	/**
	 * Broadcast action that makes the footer delete its picked image; registered in initData and
	 * unregistered in releaseResources.
	 */
	private static final String DELETE_IMAGE_ACTION = "com.obdera.med.safe.delete.uploadimage";

	private ViewPager pager;
	private ArticleFragmentPagerAdapter pagerAdapter;
	private WjArticleFooterView footerView;
	private WjArticleOperationView operationView;
	private ArrayList<TopicItem> topics;
	private TopicItem topic;
	private int type;
	private String formId;
	private int viewMode;
	private int startIndex;
	/**
	 * Holds only the topics fetched by loadMoreTopics, in arrival order; finish hands them back to
	 * the caller.
	 */
	private final ArrayList<TopicItem> loadedItems = new ArrayList<TopicItem>();
	/**
	 * True while a next-page request is open, so arriving at the last page again does not send a
	 * second request.
	 */
	private boolean loading = false;
	private TopicPageLoader topicLoader;
	private UserDbService userDbService;
	private BroadcastReceiver deleteImageReceiver;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.nvren_wj_artical);
	}

	@Override
	protected void initVariables() {
		Bundle extras = getIntent().getExtras();
		topic = extras.getParcelable("topic");
		topics = extras.getParcelableArrayList("list");
		// A missing list becomes empty, and a lone topic then fills it, so the pager has at least
		// one page whenever a topic extra was given.
		if (topics == null) {
			topics = new ArrayList<TopicItem>();
		}
		if (topics.isEmpty() && topic != null) {
			topics.add(topic);
		}
		type = extras.getInt("type");
		formId = extras.getString("formId");
		// Clamps the start index into the list: with 5 topics a startIndex of 7 becomes 4 and -2
		// becomes 0.
		startIndex = Math.max(0, Math.min(extras.getInt("startIndex"), topics.size() - 1));
		viewMode = getIntent().getIntExtra("code", 0);
		// Without a topic extra, the topic at the start index is used.
		if (topic == null) {
			topic = topics.get(startIndex);
		}
		userDbService = new UserDbService(this);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.titleTextView)).setText("帖子详情");
		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		coverImage = findViewById(R.id.cover_view);
		coverImage.setVisibility(View.GONE);

		// Bar and footer start on the start topic; onPageSelected repoints both when the page
		// changes.
		operationView = new WjArticleOperationView(this, topics.get(startIndex));
		operationView.setArticleOperationClickListener(this);
		((LinearLayout) findViewById(R.id.operation_layout)).addView(operationView.getView());

		footerView = new WjArticleFooterView(this, topics.get(startIndex), new FragmentUpdater() {
			@Override
			public void update(ReplyItem item) {
				// Asks the adapter for the page object at the current position, and only a
				// WjArticleViewFragment receives the sent reply.
				Object page = pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
				if (page instanceof WjArticleViewFragment) {
					((WjArticleViewFragment) page).updata(item);
				}
			}
		});
		((LinearLayout) findViewById(R.id.footer_layout)).addView(footerView.getView());

		pager = (ViewPager) findViewById(R.id.article_pager);
		pagerAdapter = new ArticleFragmentPagerAdapter(getSupportFragmentManager(), topics, topic, this,
				viewMode, null, new FooterUpdater() {
					@Override
					public void update(ReplyItem item) {
						footerView.updateData(item);
					}
				});
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(startIndex);
	}

	@Override
	protected void initListeners() {
		coverImage.setOnClickListener(this);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				TopicItem current = topics.get(position);
				// The footer is cleared before it takes the new topic, and the operation bar
				// follows the same topic.
				footerView.clear();
				footerView.updateTopic(current);
				operationView.updateView(current);
				// Arriving at the last page asks for the next one; loadMoreTopics ignores the call
				// while a request is open or when there is no forum id.
				if (position == topics.size() - 1) {
					loadMoreTopics();
				}
			}
		});
		// The start page gets the same last-page check, since opening on it involves no page
		// change.
		if (startIndex == topics.size() - 1) {
			loadMoreTopics();
		}
	}

	@Override
	protected void initData() {
		deleteImageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any broadcast with this action just tells the footer to drop its image; the
				// intent's contents are not read.
				footerView.deleteImg();
			}
		};
		registerReceiver(deleteImageReceiver, new IntentFilter(DELETE_IMAGE_ACTION));
	}

	/**
	 * Loads the next page of the forum the list came from; lists without a forum id have no next
	 * page here.
	 */
	private void loadMoreTopics() {
		// No request goes out, and loading stays unchanged, while one is already open, when the
		// list has no forum id, or when there is no network.
		if (loading || StringUtils.isEmpty(formId) || !NetworkUtils.isNetworkAvailable(this)) {
			return;
		}
		loading = true;
		if (topicLoader == null) {
			topicLoader = new TopicPageLoader(this, topicsHandler, "问答");
		}
		String applyTime = TimeUtil.getCurrentTime();
		Map<String, String> params = new HashMap<String, String>();
		params.put("SID", PageExtra.getUid());
		params.put("from", "forum");
		params.put("pictag", "0");
		params.put("verifytag", "0");
		params.put("newtag", "1");
		params.put("forumid", formId);
		// Paging uses both the count held and the last topic's time: with 20 topics the offset is
		// 20 and the time is that of the topic at index 19.
		params.put("offset", String.valueOf(topics.size()));
		params.put("time", topics.get(topics.size() - 1).getLastTime());
		params.put("num", String.valueOf(20));
		params.put("siteid", SiteIds.siteId);
		params.put("key", SignUtils.sign(AppConfig.getPkey() + applyTime));
		params.put("applytime", applyTime);
		topicLoader.loadTopics(108, topics.size(), 222, params);
	}

	@SuppressWarnings("unchecked")
	private final MessageSink topicsHandler = new MessageSink() {
		@Override
		public void sendMessage(Message msg) {
			// Reset on every reply so that a failed load does not block later ones; only a what of
			// 103 carries topics.
			loading = false;
			if (msg.what != 103) {
				return;
			}
			for (TopicItem item : (ArrayList<TopicItem>) msg.obj) {
				// Topics already held are skipped by id, so an overlapping page adds only new
				// ones; each check scans the whole list.
				if (!contains(item.getTopicId())) {
					topics.add(item);
					loadedItems.add(item);
				}
			}
			pagerAdapter.notifyDataSetChanged();
		}
	};

	private boolean contains(int topicId) {
		for (TopicItem item : topics) {
			if (item.getTopicId() == topicId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void LookHostInfoClick(TopicContent topicContent) {
		// The author as the page saved it on loading (Tui), as ArticleActivity reads it.
		TopicItem current = topics.get(pager.getCurrentItem());
		operationView.LookHostInfo(current, new AnswerService(this).getTopicContent(current.getTopicId()));
	}

	@Override
	public void collectClick() {
		TopicItem current = topics.get(pager.getCurrentItem());
		// Toggles on the local favorite record for this topic and the server uid: a favorite is
		// removed, anything else is added.
		if (userDbService.isFavorite(current.getTopicId(), MedfyPreferences.getInstance().getServerUid())) {
			operationView.removeCollect(current);
		} else {
			operationView.collect(current);
		}
	}

	@Override
	public void shareClick() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.cover_view:
			// A tap on the dimming cover closes the keyboard, resets the footer's views and hides
			// the cover.
			footerView.closeInputMethodManager();
			footerView.setViews();
			coverImage.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// A result is set only when new topics were loaded, with their list and the last one's
		// getLastTime; otherwise the caller gets the default cancelled result. setResult has to
		// come before super.finish for the result to reach the caller.
		if (!loadedItems.isEmpty()) {
			Intent data = new Intent();
			data.putParcelableArrayListExtra("items", loadedItems);
			data.putExtra("time", loadedItems.get(loadedItems.size() - 1).getLastTime());
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are passed to the footer; cancelled ones are dropped here.
		if (resultCode == RESULT_OK) {
			footerView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		footerView.onRestart();
	}

	@Override
	protected void releaseResources() {
		unregisterReceiver(deleteImageReceiver);
		footerView.onDestroy();
		// The static cover is cleared so it no longer holds a view of this destroyed activity.
		coverImage = null;
	}
}
