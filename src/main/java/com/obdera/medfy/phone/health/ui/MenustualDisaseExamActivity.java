/*
 * Runs a paged questionnaire for one test. onCreate reads the test id, title and update time from
 * the intent and, when the network is up, asks QuesInfoLoader for the questions. Loader replies
 * come through messageCallback and delayed page moves through handler, and both end in
 * processMessage. Message 0 builds one pager page per question, each a ListView with the question
 * text as header and its own OptionAdapter. Moving forward goes through onOptionSaved; on the last
 * page it opens a confirm dialog whose submit button reads the stored answers from HealthDBService
 * and opens TestInfoResultActivity.
 */
package com.obdera.medfy.phone.health.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.health.adapter.OptionAdapter;
import com.obdera.medfy.phone.health.adapter.PageViewAdapter;
import com.obdera.medfy.phone.health.entity.QuesInfo;
import com.obdera.medfy.phone.health.entity.QuesOptionInfo;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.health.handler.SelectionListener;
import com.obdera.medfy.phone.health.remote.QuesInfoLoader;
import com.obdera.medfy.phone.health.service.HealthDBService;
import com.obdera.medfy.phone.health.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康测试页面
 */

public class MenustualDisaseExamActivity extends BaseActivity implements SelectionListener {

	/**
	 * Set in onCreate and used by showConfirmDialog and ButtonClickListener to build the dialog,
	 * read the uid and finish the screen; onDestroy clears it only while it still points at this
	 * screen.
	 */
	private static MenustualDisaseExamActivity instance;

	private ViewGroup rootView;

	private TextView titleTextView;

	private TextView numTextView;

	private Button backButton;

	private ImageView previousButton, nextButton;

	/**
	 * Zero-based index of the page shown, kept in step by onPageSelected, onOptionSaved and
	 * previousPage; updatePageIndicator displays it plus one.
	 */
	private int currentIndex;

	private MyViewPager viewPager;

	private ArrayList<View> pageViews;

	private LayoutInflater inflater;

	private List<QuesInfo> questions = null;

	/**
	 * Static, so ButtonClickListener reads the test id stored by the latest readIntentExtras.
	 */
	private static String testId;

	/**
	 * The dialog is static, so it outlives a single screen. It is set to null when any of its
	 * buttons is pressed or its screen is destroyed, and only then does showConfirmDialog build a
	 * new one.
	 */
	private static AlertDialog dialog;

	/**
	 * pageId is assigned in initData and sent with the question request; updateTime is passed on
	 * to the result screen.
	 */
	private String pageId, titleText, updateTime;

	private OptionAdapter optionAdapter;

	private ListView listView;

	private List<OptionAdapter> optionAdapters;

	boolean ready = true;

	private HealthDBService healthDBService = new HealthDBService(this);

	private LinearLayout progressLayout;
	private ImageView loadingImage;
	private LinearLayout contentLayout;
	/**
	 * Tip overlay shown only while MedfyPreferences.getMajor() returns 0; tapping it hides it and
	 * calls markMajor.
	 */
	ImageView tipImage;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// readIntentExtras writes into titleTextView and requestQuestions sends pageId, so both
		// need the fields that initViews and initData assign to be set first.
		readIntentExtras();
		requestQuestions();
	}

	@SuppressLint("InflateParams")
	private void initPages() {
		tipImage = (ImageView) rootView.findViewById(R.id.img_id);
		tipImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipImage.setVisibility(View.GONE);
				MedfyPreferences.getInstance().markMajor();
			}
		});

		// pageViews and optionAdapters are filled in the same order, one entry per question, so
		// index i in either list belongs to question i; PageViewAdapter receives both.
		pageViews = new ArrayList<View>();
		optionAdapters = new ArrayList<OptionAdapter>();
		// 将每一页的视图放入pageViews列表中
		for (int i = 0; i < questions.size(); i++) {
			List<QuesOptionInfo> lists = questions.get(i).getLists();
			View pageView = inflater.inflate(R.layout.nvren_menudisase_text, null);
			listView = (ListView) pageView.findViewById(R.id.listView);
			View headerView = inflater.inflate(R.layout.nvren_menutual_disase_exam_headerview, null);
			TextView headerContent = (TextView) headerView.findViewById(R.id.menutual_disase_exem_headerview_textview);
			headerContent.setText(questions.get(i).getContent());
			// The header is added before setAdapter, since older ListView versions reject
			// addHeaderView once an adapter is set; it also takes list position 0 ahead of the
			// options.
			listView.addHeaderView(headerView);
			// The screen is passed both as context and as the SelectionListener; after the loop
			// the listView and optionAdapter fields hold the last page's objects.
			optionAdapter = new OptionAdapter(this, lists, this, getUid());
			listView.setAdapter(optionAdapter);
			listView.setSelector(R.color.addnol);
			optionAdapters.add(optionAdapter);
			pageViews.add(pageView);
		}

		// 设置ViewPager适配器
		viewPager.setAdapter(new PageViewAdapter(pageViews, optionAdapters));
		// 绑定回调
		viewPager.setOnPageChangeListener(new PageChangeListener());
		updateImageVisibility();
	}

	private void updateImageVisibility() {
		tipImage.setVisibility(MedfyPreferences.getInstance().getMajor() == 0 ? View.VISIBLE : View.GONE);
	}

	private void readIntentExtras() {
		testId = getIntent().getStringExtra("testid");
		titleText = getIntent().getStringExtra("titleContentView");
		titleTextView.setText(titleText);
		updateTime = getIntent().getStringExtra("updateTime");
	}

	private void requestQuestions() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			showLoading();
			// processMessage treats what 0 as the question list and 5 as the end of loading. With
			// no network, only the toast appears and no loading view is shown.
			new QuesInfoLoader(this, testId, getUid(), pageId, messageCallback).requestQuestions();
		} else {
			new ToastView().toast(this, R.drawable.pop_btn_prompt, "你好，无网络连接！");

		}
	}

	private void updatePageIndicator() {
		if (questions != null && questions.size() > 0) {
			// Addition runs before concatenation here: with currentIndex 0 and 5 questions, 0 + 1
			// gives 1 and the text reads "1/5". A null or empty list shows "0/0".
			numTextView.setText(currentIndex + 1 + "/" + questions.size());
		} else {
			numTextView.setText("0/0");
		}
	}

	@Override
	public void onOptionSaved() {
		if (questions == null || questions.size() == 0) {
			return;
		}
		// On the last page, or past it, the index is clamped and the submit dialog (type 1)
		// appears instead of a move. Example with 5 questions: index 4 opens the dialog; index 2
		// becomes 3 and message 1 moves the pager 200 ms later.
		if (currentIndex >= questions.size() - 1) {
			currentIndex = questions.size() - 1;
			showConfirmDialog("您确定要提交吗?", 1);
		} else {
			currentIndex++;
			// Scrolling is slowed by a factor of 10 for this move. Case 1 of processMessage sets
			// the page 200 ms later and restores the factor 1.
			viewPager.setScrollDurationFactor(10);
			handler.sendEmptyMessageDelayed(1, 200);
		}
	}

	private void previousPage() {
		// Does nothing on the first page, so currentIndex never drops below 0; otherwise it uses
		// the same slowed, delayed move as onOptionSaved.
		if (currentIndex != 0) {
			currentIndex--;
			viewPager.setScrollDurationFactor(10);
			handler.sendEmptyMessageDelayed(1, 200);
		}
	}

	@Override
	public void onSelected(String key) {
	}

	@Override
	protected void initContentView() {
		// requestWindowFeature must come before setContentView or Android throws; the inflater
		// kept here is reused by initPages, and initViews searches the root view.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = getLayoutInflater();
		rootView = (ViewGroup) inflater.inflate(R.layout.nvren_menutualdisasemain, null);
		viewPager = (MyViewPager) rootView.findViewById(R.id.guidePages);
		rootView.findViewById(R.id.actionButton).setVisibility(View.GONE);
		setContentView(rootView);
	}

	@Override
	protected void initData() {
		pageId = PageExtra.getDeviceToken();
	}

	@Override
	protected void initViews() {
		titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
		numTextView = (TextView) rootView.findViewById(R.id.numtextview);
		previousButton = (ImageView) rootView.findViewById(R.id.previousBtn);
		nextButton = (ImageView) rootView.findViewById(R.id.nextBtn);
		backButton = (Button) rootView.findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		contentLayout = (LinearLayout) findViewById(R.id.menutualLayout);
	}

	@Override
	protected void initListeners() {
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void onDestroy() {
		// Only a dialog owned by this screen is dismissed, and nulling it lets a later screen
		// build a fresh one.
		if (dialog != null && dialog.getOwnerActivity() == this) {
			dialog.dismiss();
			dialog = null;
		}
		// A newer screen may already have replaced instance, so it is cleared only while it still
		// points here.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.previousBtn:
			previousPage();
			break;
		case R.id.nextBtn:
			onOptionSaved();
			break;
		default:
			break;
		}
	}

	public String getUid() {
		// Falls back to the server uid in preferences when PageExtra holds none that
		// StringUtils.isNotEmpty accepts, and stores it back in PageExtra so later calls take the
		// first path.
		String uid = PageExtra.getUid();
		if (!StringUtils.isNotEmpty(uid)) {
			uid = MedfyPreferences.getInstance().getServerUid();
			PageExtra.setUid(uid);
		}
		return uid;
	}

	/**
	 * Carries the delayed message 1 posted by onOptionSaved and previousPage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			processMessage(msg);
		}
	};

	/**
	 * Handed to QuesInfoLoader, which reports the question list and the end of loading through it.
	 */
	private MessageSink messageCallback = new MessageSink() {
		public void sendMessage(Message msg) {
			processMessage(msg);
		}
	};

	/**
	 * Shared by handler and messageCallback. 0 delivers the question list, and a null list builds
	 * no pages. 1 moves the pager to currentIndex. 5 hides the loading view.
	 */
	@SuppressWarnings("unchecked")
	private void processMessage(Message msg) {
		switch (msg.what) {
		case 0:
			questions = (List<QuesInfo>) msg.obj;
			if (questions != null) {
				initPages();
				updatePageIndicator();
			}
			break;
		case 1:
			// Moving the pager also fires onPageSelected, which writes the same index back;
			// resetting the factor to 1 returns swipes to normal speed.
			viewPager.setCurrentItem(currentIndex);
			viewPager.setScrollDurationFactor(1);
			updatePageIndicator();
			break;
		case 5:
			hideLoading();
			break;
		default:
			break;
		}
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * This method will be invoked when a new page becomes selected. Animation
		 * is not necessarily complete.
		 */
		@Override
		public void onPageSelected(int position) {
			// Keeps currentIndex on the page the user swiped to, so the next and previous buttons
			// start from it.
			currentIndex = position;
			updatePageIndicator();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	private void showConfirmDialog(String msg, int type) {
		// A dialog is built only when none exists; an existing one keeps its buttons and gets just
		// the new message, so a later type argument does not change them.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(instance).create();
			dialog.setOwnerActivity(instance);
			dialog.setTitle("提示");
			dialog.setMessage(msg);
			// setButton, setButton2 and setButton3 map to BUTTON_POSITIVE, BUTTON_NEGATIVE and
			// BUTTON_NEUTRAL, so 取消 arrives as positive and only closes, 确定 as negative finishes
			// the screen, and 提交 as neutral submits.
			dialog.setButton("取消", new ButtonClickListener());
			if (type == 0) {
				dialog.setButton2("确定", new ButtonClickListener());
			} else if (type == 1) {
				dialog.setButton3("提交", new ButtonClickListener());
			}
		} else {
			dialog.setMessage(msg);
		}
		dialog.show();
	}

	class ButtonClickListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Clearing the static field first means the next showConfirmDialog builds a new
			// dialog.
			if (MenustualDisaseExamActivity.dialog != null) {
				MenustualDisaseExamActivity.dialog.dismiss();
				MenustualDisaseExamActivity.dialog = null;
			}
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// 取消
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// 确定
				instance.finish();
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				// 提交
				String result = healthDBService.getTestAnswers(testId, instance.getUid());
				Intent intent = new Intent(instance, TestInfoResultActivity.class);
				intent.putExtra("result", result);
				intent.putExtra("testid", testId);
				intent.putExtra("uid", instance.getUid());
				intent.putExtra("updateTime", instance.updateTime);
				instance.startActivity(intent);
				instance.finish();
				break;
			}
		}
	}

	private void showLoading() {
		progressLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		// Spins the loading image about its centre, one turn per 1000 ms at a steady rate,
		// repeating until hideLoading clears the animation when message 5 arrives.
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Integer.MAX_VALUE);
		loadingImage.startAnimation(animation);
	}

	private void hideLoading() {
		progressLayout.setVisibility(View.GONE);
		loadingImage.clearAnimation();
		contentLayout.setVisibility(View.VISIBLE);
	}
}
