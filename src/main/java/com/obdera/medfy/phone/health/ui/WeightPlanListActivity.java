/*
 * Lists weight-loss articles fetched from the server, optionally filtered by a category the user
 * picks on a separate screen. loadPlanList builds a signed request, and CategoryLoader delivers
 * the reply to requestCallback, which replaces the article and category lists and refreshes the
 * adapter. The categories kept from the last reply feed openCategoryPicker, whose result sets
 * categoryId and starts a new load; pull-to-refresh repeats the same load. Tapping an article
 * records the click in the local database before NewsInfoActivity opens.
 */
package com.obdera.medfy.phone.health.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.adapter.NewsListAdapter;
import com.obdera.medfy.phone.health.entity.Category;
import com.obdera.medfy.phone.health.entity.News;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.health.remote.CategoryLoader;
import com.obdera.medfy.phone.health.service.HealthDBService;
import com.obdera.medfy.phone.utils.AppConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 减肥秘籍列表
 * 
 * 
 */

public class WeightPlanListActivity extends BaseActivity {

	private Button backButton;
	private TextView actionButton;
	/**
	 * Categories from the latest successful reply, used only to build the picker's list.
	 */
	private ArrayList<Category> categories = new ArrayList<Category>();
	private XListView planListView;
	private NewsListAdapter planAdapter;
	private TextView titleView;
	/**
	 * Null until a category is picked; once set, it is sent as c3 on every later load.
	 */
	private String categoryId;

	private List<News> newsList = new ArrayList<News>();

	private HealthDBService dbService = new HealthDBService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first load needs planListView from initViews, because both the offline path and the
		// request path call methods on it.
		loadPlanList();
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_common_disase_period);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		planListView = (XListView) findViewById(R.id.plan_listview);
		// Load-more is off because every request asks for the same fixed range; only
		// pull-to-refresh reloads.
		planListView.setPullLoadEnable(false);
		planListView.setSelector(R.color.addnol);
		planAdapter = new NewsListAdapter(this, newsList,
				R.layout.nvren_menutual_disase_exam_item,PageExtra.getUid());
		planListView.setAdapter(planAdapter);

		titleView = (TextView) findViewById(R.id.titleTextView);
		titleView.setText("减肥秘籍");
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		actionButton = (TextView) findViewById(R.id.actionButton);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);
		actionButton.setText("");
		actionButton
				.setBackgroundResource(R.drawable.nvren_title_menu_selector);

	}

	@Override
	protected void initListeners() {
		actionButton.setOnClickListener(this);
		
		// Pull-to-refresh reruns the whole load; onLoadMore is empty, matching the disabled
		// load-more.
		planListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadPlanList();
			}

			@Override
			public void onLoadMore() {
			}

		},503);
		
		planListView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.actionButton:
			openCategoryPicker();
			break;
		default:
			break;
		}
	}

	private void loadPlanList() {
		boolean net = NetworkUtils.isNetworkAvailable(this);
		// With no network, the refresh header is stopped at once so it does not keep spinning, and
		// no request is sent.
		if (!net) {
			ToastUtils.showShort(this, "无网络连接！");
			planListView.stopRefresh();
			return;
		} else {
			Map<String, String> paramsMap = new HashMap<String, String>();
			String time = DateUtils.formatDateTime(new Date());
			// The signature is built with SignUtils over the time string followed by the app's
			// test-info key, and that same time string is sent as time next to the resulting pkey.
			String pkey = SignUtils.sign(time + AppConfig.getTestInfoKey());
			paramsMap.put("pkey", pkey);
			paramsMap.put("time", time);
			// c2 names the list type and matches the itemtype given to the category picker;
			// indexes 0 to 60 ask for one fixed window of items.
			paramsMap.put("c2", "jzjh");
			paramsMap.put("startIndex", "0");
			paramsMap.put("endIndex", "60");
			if (StringUtils.isNotEmpty(categoryId)) {
				paramsMap.put("c3", categoryId);
			}
			planListView.showProgressTitle();
			CategoryLoader loader = new CategoryLoader(
					WeightPlanListActivity.this, requestCallback);
			loader.loadCategories(paramsMap);
		}
	}

	@Override
	protected void releaseResources() {

	}

	private MessageSink requestCallback = new MessageSink() {

		@SuppressWarnings("unchecked")
		@Override
		public void sendMessage(Message msg) {
			// The refresh header is stopped for every reply code, before the switch.
			planListView.stopRefresh();
			switch (msg.what) {
			case 0:
				// On success, obj is a ResponseMessage whose payload Bundle holds both lists. Each
				// list replaces the current one only when it is non-empty, so a missing or empty
				// news list keeps the rows already shown.
				ResponseMessage res = (ResponseMessage) msg.obj;
				Bundle bundle = (Bundle) res.getObj();
				List<News> newsArray = (List<News>) bundle.getSerializable("newsList");
				List<Category> categoryArray = (List<Category>) bundle
						.getSerializable("categoryList");
				if (newsArray != null && newsArray.size() > 0) {
					newsList.clear();
					newsList.addAll(newsArray);
				}
				if (categoryArray != null && categoryArray.size() > 0) {
					categories.clear();
					categories.addAll(categoryArray);
				}
				refreshList();
				break;
			// -1 reports a failed request and -2 that nothing new came back; neither case changes
			// the lists.
			case -1:
				ToastUtils.showShort(WeightPlanListActivity.this, "获取数据异常，请稍后！");
				break;
			case -2:
				ToastUtils.showShort(WeightPlanListActivity.this,"没有新数据了！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 刷新视图列表
	 */
	private void refreshList() {
		// Once initViews has run the adapter exists, so this path hands it the same newsList and
		// notifies it; a new adapter is built only when none exists.
		if (planAdapter == null) {
			planAdapter = new NewsListAdapter(WeightPlanListActivity.this,
					newsList, R.layout.nvren_menutual_disase_exam_item,PageExtra.getUid());
			planListView.setAdapter(planAdapter);
		} else {
			planAdapter.setNewsList(newsList);
			planAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 打开分类选择
	 */
	private void openCategoryPicker() {
		Intent intent = new Intent(this, PeriodCategoryActivity.class);
		Bundle bundle = new Bundle();
		// selectAll stays true only when no category is marked checked in the database. The
		// checked flag on each shared Category object is overwritten here as well.
		boolean selectAll = true;
		ArrayList<Category> cates = new ArrayList<Category>();
		// Walks backwards, so the picker receives the categories reversed: [A, B, C] is sent as
		// [C, B, A].
		for (int i = categories.size() - 1; i >= 0; i--) {
			Category category = categories.get(i);
			boolean isChecked = dbService.isCategoryChecked(category.getId());
			if (isChecked) {
				selectAll = false;
			}
			category.setChecked(isChecked);
			cates.add(category);
		}
		bundle.putSerializable("categoryList", cates);
		bundle.putBoolean("isSelectAll", selectAll);
		bundle.putString("itemtype", "jzjh");
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result whose code extra is 1 is accepted, whatever the request code. A null
		// category leaves the filter and the list as they were.
		if (resultCode == Activity.RESULT_OK
				&& data.getIntExtra("code", 0) == 1) {
			Category c = (Category) data.getSerializableExtra("category");
			if (c != null) {
				this.categoryId = c.getId();
				loadPlanList();
			}

		}
	}

	/**
	 * 查看新闻信息
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long l) {
			// Position is shifted by one, so the row at position 1 opens newsList index 0.
			News news = newsList.get(position - 1);
			if (news != null) {
				Intent intent = new Intent(WeightPlanListActivity.this,
						NewsInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("news", news);
				intent.putExtras(bundle);
				
				// The click is stored for the current user before the adapter is notified, so the
				// list redraws after the click is saved; the article screen opens last.
				dbService.markNewsClicked(news, PageExtra.getUid());
				planAdapter.notifyDataSetChanged();
				WeightPlanListActivity.this.startActivity(intent);
			}

		}
	};

}
