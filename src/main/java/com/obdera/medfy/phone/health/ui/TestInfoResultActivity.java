/*
 * Shows the stored results of one test for the current user, read from the local health database,
 * along with an update time and a share count fetched remotely. onCreate reads the intent extras,
 * asks ShareCountLoader for the count and fills the result list, and all of this depends on the
 * views and adapter that initViews creates. The count reply comes back through shareCallback,
 * which updates the share label. The title acts as a share button that opens a popup, the action
 * button opens PostActivity to ask a question, and back closes the popup before it closes the
 * screen.
 */
package com.obdera.medfy.phone.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.ui.PostActivity;
import com.obdera.medfy.phone.faq.view.SharePopupWindow;
import com.obdera.medfy.phone.health.adapter.ExamResultAdapter;
import com.obdera.medfy.phone.health.entity.QuestionResult;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.health.remote.ShareCountLoader;
import com.obdera.medfy.phone.health.service.HealthDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 检验列表
 * 
 * 
 */
public class TestInfoResultActivity extends BaseActivity {

	/**
	 * Forum id sent to PostActivity when the user asks a question.
	 */
	public final static String forumId = SiteIds.moduleId;

	private ListView resultListView;
	private TextView resultTipView;
	private Button backButton;

	private TextView updateTimeView;
	private TextView actionView;
	private TextView titleView;
	private String updateTime;
	private SharePopupWindow sharePopup;
	private TextView shareNumView;
	private String testId;
	// 结果
	private List<QuestionResult> resultList = new ArrayList<QuestionResult>();
	/**
	 * Wraps resultList itself, so new rows appear by adding to that list and calling
	 * notifyDataSetChanged.
	 */
	private ExamResultAdapter resultAdapter;

	private HealthDBService dbService = new HealthDBService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadIntentData();
		// Runs after loadIntentData so that testId is set before the database query.
		loadResults();
	}

	/**
	 * Reads the testid and updateTime extras. The update label is set only when updateTime is
	 * non-empty; otherwise it keeps its layout text. It then starts the first share count request
	 * with the testId just read.
	 */
	private void loadIntentData() {
		testId = getIntent().getStringExtra("testid");
		updateTime = getIntent().getStringExtra("updateTime");

		if (StringUtils.isNotEmpty(updateTime)) {
			Date updateDate = DateUtils.parseDate(updateTime);
			updateTimeView
					.setText(DateUtils.formatDisplayDate(updateDate) + "更新");
		}
		loadShareCount();
	}

	private void loadResults() {
		resultTipView.setText("根据你选择的测试结果如下:");
		// Results are filtered by both the test id and the current user id. They are appended to
		// resultList, so a second call would add the rows twice.
		List<QuestionResult> nameLst = dbService.getQuestionResults(
				testId, PageExtra.getUid());
		resultList.addAll(nameLst);
		resultAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_exam_result);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initData() {
		// Built once here and reused by every share click and by the back key handler.
		sharePopup = new SharePopupWindow(this, null);
	}

	@Override
	protected void initViews() {
		resultTipView = (TextView) findViewById(R.id.news_item_title);

		updateTimeView = (TextView) findViewById(R.id.updateTime);
		

		actionView = (TextView) findViewById(R.id.actionButton);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.titleTextView);
		actionView.setVisibility(View.VISIBLE);
		actionView.setText("提问");
		titleView.setText("分享");

		shareNumView = (TextView) findViewById(R.id.shareNum);

		resultListView = (ListView) findViewById(R.id.exam_result_listview);
		resultAdapter = new ExamResultAdapter(this, resultList);
		resultListView.setAdapter(resultAdapter);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		titleView.setOnClickListener(this);
		actionView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base click handler runs first for every click, before the id switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.titleTextView:
			// The share count is requested again each time the share popup opens, not only once
			// from loadIntentData.
			fetchShareCount();
			View contentView = findViewById(R.id.exam_result);
			// Anchored to the root result view with no gravity at offset 10,10.
			sharePopup.showAtLocation(contentView, Gravity.NO_GRAVITY, 10, 10);
			break;
		case R.id.actionButton:
			Intent intent = new Intent(TestInfoResultActivity.this,
					PostActivity.class);
			intent.putExtra("forumid", forumId);
			// An empty title is sent, so only the forum id names the target forum.
			intent.putExtra("forumtitle", "");
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void fetchShareCount(){
		ShareCountLoader loader = new ShareCountLoader(testId, shareCallback);
		loader.requestShareCount();
	}

	private void loadShareCount() {
		ShareCountLoader loader = new ShareCountLoader(testId, shareCallback);
		loader.requestShareCount();

	}

	@Override
	protected void releaseResources() {
	}

	/**
	 * Handles the share count reply: what 1 carries the count as a String in obj, so "12" becomes
	 * "12人分享过". Any other code is ignored and the label stays unchanged.
	 */
	private MessageSink shareCallback = new MessageSink() {

		@Override
		public void sendMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String shareNum = (String) msg.obj;
				shareNumView.setText(shareNum+"人分享过");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean resultHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open share popup and finishes the activity only when no popup
			// is showing. In both cases the key is consumed by returning true.
			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			} else {
				finish();
			}
			resultHandled = true;
		} else {
			resultHandled = super.onKeyDown(keyCode, event);
		}
		return resultHandled;
	}

}
