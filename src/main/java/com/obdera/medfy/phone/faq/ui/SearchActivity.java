/*
 * Search screen: the bar's action button reads the keyword, checks that it is non-empty and that a
 * network is available, then asks TopicSearchLoader for the first page. Replies come back as
 * Messages to searchHandler, which replaces or extends the list and turns load-more on only while
 * the server holds more. A row tap opens the topic reader with the whole result list.
 */
package com.obdera.medfy.phone.faq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.adapter.TopicListAdapter;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.favorite.TopicSearchLoader;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.TimeUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索帖子: topics whose title holds the keyword, 20 a page; a tap opens the topic.
 */
public class SearchActivity extends AppBaseActivity {

	private static final int PAGE_SIZE = 20;

	private EditText keywordView;
	private Button backButton;
	private TextView searchButton;
	private XListView listView;
	private final ArrayList<TopicItem> topics = new ArrayList<TopicItem>();
	private TopicListAdapter adapter;
	private TopicSearchLoader searchLoader;
	/**
	 * Updated only when the search button is pressed, so later pages keep the keyword of the last
	 * search even if the box is edited afterwards.
	 */
	private String keyword = "";

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_search);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.titleTextView)).setText("搜索");
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		searchButton = (TextView) findViewById(R.id.actionButton);
		searchButton.setText("搜索");
		searchButton.setVisibility(View.VISIBLE);
		keywordView = (EditText) findViewById(R.id.search_edit);
		listView = (XListView) findViewById(R.id.search_listview);
		adapter = new TopicListAdapter(this, topics);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		searchLoader = new TopicSearchLoader(this, searchHandler);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The offset is the count already listed, so after a first page of 20 the next
				// request starts at 20.
				search(topics.size(), 222);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts the XListView's header rows, so they are subtracted, and
				// taps on a header or the footer fall outside the range and are ignored.
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < topics.size()) {
					Intent intent = new Intent(SearchActivity.this, WjArticleActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("topic", topics.get(index));
					bundle.putParcelableArrayList("list", topics);
					bundle.putInt("startIndex", index);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.actionButton:
			keyword = keywordView.getText().toString().trim();
			if (StringUtils.isEmpty(keyword)) {
				Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
			} else if (!NetworkUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
			} else {
				search(0, 111);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @param tag 111 a new search, 222 the next page
	 */
	private void search(int offset, int tag) {
		String applyTime = TimeUtil.getCurrentTime();
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", URLEncoder.encode(keyword));
		params.put("siteid", SiteIds.siteId);
		params.put("offset", String.valueOf(offset));
		params.put("num", String.valueOf(PAGE_SIZE));
		// The signature is built over the configured key plus the raw time, while the time itself
		// is sent URL-encoded.
		params.put("key", SignUtils.sign(AppConfig.getPkey() + applyTime));
		params.put("applytime", URLEncoder.encode(applyTime));
		searchLoader.loadSearchTopics(0, tag, keyword, params);
	}

	@SuppressWarnings("unchecked")
	private final MessageSink searchHandler = new MessageSink() {
		@Override
		public void sendMessage(Message msg) {
			// The load-more spinner stops on every reply, whether it succeeded or not.
			listView.stopLoadMore();
			// A reply whose arg2 is 111 replaces the list; any other reply appends to it.
			if (msg.arg2 == 111) {
				topics.clear();
			}
			// Only a positive what adds a page; with arg1 45 and pages of 20, load-more stays on
			// at 20 and 40 and turns off at 45.
			if (msg.what > 0) {
				topics.addAll((ArrayList<TopicItem>) msg.obj);
			} else if (msg.what == -1) {
				Toast.makeText(SearchActivity.this, "搜索失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else if (topics.isEmpty()) {
				Toast.makeText(SearchActivity.this, "没有找到相关的帖子", Toast.LENGTH_SHORT).show();
			}
			// msg.arg1 is the total count the server holds for the keyword
			listView.setPullLoadEnable(msg.what > 0 && topics.size() < msg.arg1);
			adapter.notifyDataSetChanged();
		}
	};
}
