/*
 * Shows a daily pregnancy reminder screen: a gallery of dates from the last menstruation date up
 * to pregnancyDate, header texts and a progress bar for the selected date, and week-specific tips
 * below. Selecting a gallery item updates selectedDate and schedules loadRunnable one second
 * later. That runnable refreshes the header through the handler and starts a WeekLoaderThread. The
 * thread reads the week from HealthDBService, or fetches it as XML with Volley and caches it
 * there, then posts messages 5 and 1 back to the handler. initData must run before refreshInfo and
 * showPrencyItem, because it sets the dates, the image options and dateItems.
 */
package com.obdera.medfy.phone.health.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.service.FaqResponseParser;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.health.adapter.PrencyDataAdapter;
import com.obdera.medfy.phone.health.entity.PrencyDateItem;
import com.obdera.medfy.phone.health.entity.PrencyItem;
import com.obdera.medfy.phone.health.service.CalendarDbService;
import com.obdera.medfy.phone.health.service.HealthDBService;
import com.obdera.medfy.phone.health.view.ProgressWithText;
import com.obdera.medfy.phone.health.view.SelectBirthday;
import com.obdera.medfy.phone.health.view.ShowPopuTime;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.DateUtils2;
import com.obdera.medfy.phone.utils.TimeUtil;
import com.obdera.medfy.phone.utils.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 孕期提醒页面
 * 
 */
public class PrencyRemindActivity extends BaseActivity implements SelectBirthday.OnSelectDate {
	/**
	 * Set true in onResume and false in onDestroy; it is static, so it is shared by every instance
	 * of this activity.
	 */
	public static boolean isResumed = false;
	private TextView titleText;
	// 日期画廊
	private Gallery gallery;
	// 画廊适配器
	private PrencyDataAdapter dataAdapter;
	// 天数文本
	private TextView dateText;
	// 生日文本
	private TextView birthdayText;
	// 提示文本
	private TextView tipsText;
	// 小提醒文本
	private TextView reminderText;
	// 注意点文本
	private TextView pointsText;
	// 预期文本
	private TextView expectationsText;
	// 孕周文本
	private TextView weekdayText;
	private ImageView pregnancyImage;
	// 孕期进度条
	private ProgressWithText springProgress;
	// 日期数据集
	private List<PrencyDateItem> dateItems = new ArrayList<PrencyDateItem>();
	// 有选择的日期
	private String selectedDate;
	// 月份显示
	private LinearLayout monthLayout;
	/**
	 * Month shown in monthLayout; it is parsed from the intent date and replaced whenever a
	 * selected item falls in another month.
	 */
	private int currentMonth = 0;
	/**
	 * Stays true until the first onItemSelected callback, so that callback keeps the date passed
	 * in the intent instead of overwriting it.
	 */
	private boolean firstSelection = true;
	/**
	 * Gallery index of the last selection, -1 until the first one; message 6 hands it to the
	 * adapter for highlighting.
	 */
	private int selectedPosition = -1;
	/**
	 * Raw screen coordinates of the last down and up touches, compared in dispatchTouchEvent to
	 * detect a right swipe.
	 */
	float touchDownX = 0, touchUpX = 0;
	float touchDownY = 0, touchUpY = 0;
	// 标题栏
	private Button backButton;
	private TextView actionButton;
	private TextView titleTextView;
	private ImageView leftArrowImage;
	private ImageView rightArrowImage;
	private LinearLayout progressLayout;
	private ImageView loadingImage;
	private LinearLayout contentLayout;
	// 最后月经的日期
	private String lastMenstruationDate;
	private ImageView frameImage;
	private TextView showDayText;

	private HealthDBService healthDbService = new HealthDBService(this);

	/**
	 * Created while the activity is constructed, so messages run on the main thread and worker
	 * code may post UI work here. Codes: 0 refreshes the header, 1 shows a loaded item and hides
	 * the spinner, 2 selects a date string, 4 shows the spinner, 5 hides it, and 6 highlights
	 * selectedPosition.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshInfo();
				break;
			case 1:
				PrencyItem prencyItem = (PrencyItem) msg.obj;
				showPrencyItem(prencyItem);
				hideLoading();
				break;
			case 2:
				selectedDate = (String) msg.obj;
				if (StringUtils.isNotNull(selectedDate)) {
					// Day offset of the chosen date from the last menstruation date; the range 0
					// to 280 is the span that dateItems covers.
					double between = TimeUtil.daysBetween(lastMenstruationDate, selectedDate, "yyyy年MM月dd日");
					// 选择的日期孕期小于0，或者日期大于280，不让选中，提示
					if (between < 0 || between > 280) {
						ToastView toastView = new ToastView();
						toastView.toast(PrencyRemindActivity.this, R.drawable.nvren_pop_alert_btn, "请选择孕期期间的时间");
					} else {
						int position = getDatePosition(selectedDate);
						gallery.setSelection(position);
					}
				}
				break;
			case 4:
				showLoading();
				break;
			case 5:
				hideLoading();
				break;
			case 6:
				dataAdapter.setSelectedPosition(selectedPosition);
				dataAdapter.notifyDataSetChanged();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 判断日期在数据集的位置
	private int getDatePosition(String selectedtime) {
		// Builds each item's zero-padded "yyyy年MM月dd日" form (year 2024, month 3, day 5 gives
		// "2024年03月05日") and returns the first index whose text matches. An empty list or no match
		// gives 0, the first item.
		if (dateItems == null || dateItems.size() == 0) {
			return 0;
		}
		int size = dateItems.size();
		for (int i = 0; i < size; i++) {
			PrencyDateItem PrencyDateItem = dateItems.get(i);
			String monthStr = PrencyDateItem.getMonth() < 10 ? "0" + PrencyDateItem.getMonth() + "月" : PrencyDateItem.getMonth() + "月";
			String dayStr = PrencyDateItem.getDay() < 10 ? "0" + PrencyDateItem.getDay() + "日" : PrencyDateItem.getDay() + "日";
			String time = PrencyDateItem.getYear() + "年" + monthStr + dayStr;
			if (time.equals(selectedtime)) {
				return i;
			}
		}
		return 0;
	}

	// 画廊的项目选择监听器
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Recorded before the empty check so that message 6 can still highlight it.
			selectedPosition = position;
			if (dateItems == null || dateItems.size() == 0) {
				return;
			}
			PrencyDateItem PrencyDateItem = dateItems.get(position);
			int month = PrencyDateItem.getMonth();
			if (!firstSelection) {
				// The date is built without zero padding, for example "2024年3月5日"; DateUtils2
				// parses it again when the header is refreshed.
				selectedDate = PrencyDateItem.getYear() + "年" + PrencyDateItem.getMonth() + "月" + PrencyDateItem.getDay() + "日";
			} else {
				firstSelection = false;
			}
			if (month != currentMonth) {
				switchMonth(currentMonth, month);
			}
			handler.sendEmptyMessage(3);
			// Debounces loading: each selection cancels the pending load, so fast scrolling
			// through ten items starts only one load, one second after the last item.
			scheduleLoad(view);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Dates, the image options and dateItems are rebuilt on every resume, so changes saved
		// elsewhere appear on return. The views used below must already have been found by
		// initViews.
		initData();
		showPrencyItem(null);
		refreshInfo();
		dataAdapter.notifyDataSetChanged();
		gallery.setSelection(getDatePosition(selectedDate));
		// toMonth 0 redraws the label for currentMonth without changing it.
		switchMonth(currentMonth, 0);
		isResumed = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending delayed load so it cannot run after destruction; a WeekLoaderThread that
		// has already started is not stopped.
		handler.removeCallbacks(loadRunnable);
		isResumed = false;
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_prency_remind);
	}

	@Override
	protected void initData() {
		// The intent date is expected as "yyyy-MM-dd"; "2024-03-05" sets currentMonth to 3 and
		// selectedDate to "2024年03月05日".
		selectedDate = getIntent().getStringExtra("currentDate");
		if (StringUtils.isNotNull(selectedDate)) {
			long time = DateUtils2.parseTime(selectedDate, "yyyy-MM-dd");
			currentMonth = Integer.parseInt(selectedDate.split("-")[1]);
			selectedDate = DateUtils2.formatMillis(time, "yyyy年MM月dd日");
		}
		if (StringUtils.isNotNull(lastMenstruationDate)) {
			lastMenstruationDate = DateUtils2.formatMillis(DateUtils2.parseTime(lastMenstruationDate, "yyyy-MM-dd"), "yyyy年MM月dd日");
		}
		// 读取孕期提醒数据
		CalendarDbService calendarDbService = new CalendarDbService(this);
		// The first stored pregnancy record, when one exists, replaces both the end date and the
		// last menstruation date.
		if (calendarDbService.getPregnancies().size() != 0) {
			pregnancyDate = calendarDbService.getPregnancies().get(0).getPregnancyDate();
			lastMenstruationDate = calendarDbService.getPregnancies().get(0).getLatestmenStruation();
		}
		if (!StringUtils.isNull(lastMenstruationDate)) {
			lastMenstruationDate = DateUtils2.formatMillis(DateUtils2.parseTime(lastMenstruationDate, "yyyy-MM-dd"), "yyyy年MM月dd日");
		}
		displayOptions = ViewHelper.createDisplayOptions(R.drawable.nvren_bufferpicture_big);
		imageLoadingListener = new ViewHelper.FadeInImageListener();
		dateItems.clear();
		// Fills the list in place, after clearing it, so the same list object stays in use by this
		// activity.
		List<PrencyDateItem> DateUtilitems = DateUtils2.getDateItems(lastMenstruationDate, pregnancyDate);
		dateItems.addAll(DateUtilitems);
	}

	// 刷新界面上的信息 文本 和 进度条
	private void refreshInfo() {
		Date date = new Date();
		// With no date chosen, today becomes the selected date.
		if (!StringUtils.isNotNull(selectedDate)) {
			selectedDate = new SimpleDateFormat("yyyy年MM月dd日").format(date);
			showDayText.setText("(今天)");
		}
		// Only before the first gallery callback does this move the gallery; after that, the
		// gallery itself drives selectedDate.
		if (firstSelection) {
			int position = getDatePosition(selectedDate);
			gallery.setSelection(position);
		}
		int[] weekAndDay = DateUtils2.getWeekAndDay(lastMenstruationDate, selectedDate);
		if (weekAndDay != null && weekAndDay.length == 2) {
			// The week value is clamped for display: 0 or less shows 0, over 40 shows 40, and
			// otherwise one is subtracted, so {5, 3} reads "孕4周+3天".
			if (weekAndDay[0] <= 0) {
				weekAndDay[0] = 0;
			} else if (weekAndDay[0] > 40) {
				weekAndDay[0] = 40;
			} else {
				weekAndDay[0] = weekAndDay[0] - 1;
			}
			if (weekAndDay[1] != 7) {
				weekdayText.setText("孕" + weekAndDay[0] + "周+" + weekAndDay[1] + "天");
			} else {
				weekdayText.setText("孕" + weekAndDay[0] + "周+7天");
			}
		}
		// This keeps the "MM月dd日" part of the selected date. Both dates are compared in the
		// zero-padded form.
		String infoDay = selectedDate.split("年")[1];
		String today = new SimpleDateFormat("MM月dd日").format(date);
		String paddedInfoDay = DateUtils2.formatMillis(DateUtils2.parseTime(selectedDate, "yyyy年MM月dd日"), "MM月dd日");
		if (paddedInfoDay.equals(today)) {
			showDayText.setText("(今天)");
		} else {
			showDayText.setText("(" + infoDay + ")");
		}
		birthdayText.setText(pregnancyDate);
		// 当前日期相对于生日差
		double between = TimeUtil.daysBetween(selectedDate, pregnancyDate, "yyyy年MM月dd日");
		if (between < 0) {
			between = 0;
		}
		if (between > 280) {
			between = 280;
		}
		dateText.setText((int) between + "天");
		/** 刷新进度条 */
		double last = TimeUtil.daysBetween(lastMenstruationDate, selectedDate, "yyyy年MM月dd日");
		double end = TimeUtil.daysBetween(lastMenstruationDate, pregnancyDate, "yyyy年MM月dd日");
		// The progress is the elapsed share of the whole span as a whole percent: 140 of 280 days
		// formats as "50%" and yields 50. Results of 0 or less are raised to 1.
		NumberFormat num = NumberFormat.getPercentInstance();
		num.setMinimumFractionDigits(0);
		String percentText = num.format(last / end);
		int percentage = 0;
		if (StringUtils.isNotNull(percentText) && percentText.contains("%")) {
			percentage = Integer.parseInt(percentText.replace("%", ""));
		}
		if (percentage <= 0) {
			percentage = 1;
		}
		springProgress.setProgress(percentage);
	}

	/**
	 * Set from the first pregnancy record in initData; it is shown as text and ends the span used
	 * for the progress bar and the day count.
	 */
	private String pregnancyDate;

	// 读取孕期数据并跟新界面
	private void loadWeekData(int week) {
		// The local database is checked first; only on a miss is the week fetched over the
		// network.
		PrencyItem prencyItem = healthDbService.getPrencyItem(week);
		if (prencyItem == null) {
			String prenctyItemName = "";
			// Week numbers are padded to three digits: week 5 requests "005.xml" and week 12
			// requests "012.xml". WeekLoaderThread keeps the week between 1 and 40.
			if (week >= 10) {

				prenctyItemName = "0" + week + ".xml";
			} else {
				prenctyItemName = "00" + week + ".xml";
			}
			String url = AppConfig.getBaseUrl() + "/mimi/xml/" + prenctyItemName;
			InputStreamRequest request = new InputStreamRequest(Request.Method.GET, url, new Response.Listener() {

				@Override
				public void onResponse(Object response) {
					InputStream inputStream = (InputStream) response;
					parseStream(inputStream);
				}

				public void parseStream(InputStream inputStream) {
					Message msg;
					PrencyItem pi = null;
					ResponseMessage message = FaqResponseParser.getInstance().parseExpectations(inputStream);
					if (message != null && message.getObj() != null) {
						pi = (PrencyItem) message.getObj();
						// The parsed item carries no week of its own, so it is tagged before
						// insertion; the next load of that week then comes from the database.
						pi.setWeek(week);
						healthDbService.insertPrencyItem(pi);
					}
					// The spinner is hidden whether or not parsing produced an item; message 1
					// then fills the content.
					handler.sendEmptyMessage(5);
					if (pi == null) {
						handler.sendEmptyMessage(7);
					} else {
						msg = new Message();
						msg.what = 1;
						msg.obj = pi;
						handler.sendMessage(msg);
					}

				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network error the spinner is hidden and the content keeps its previous
					// texts.
					handler.sendEmptyMessage(5);
					handler.sendEmptyMessage(7);
				}
			});
			// The request goes on the application-wide Volley queue, so the calling worker thread
			// returns at once.
			BaseApplication.getInstance().addToRequestQueue(request);
		} else {
			handler.sendEmptyMessage(5);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = prencyItem;
			handler.sendMessage(msg);
		}

	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.titleTextView);
		titleText.setText("每日孕期提醒");
		springProgress = (ProgressWithText) findViewById(R.id.prency_spring_progress);
		gallery = (Gallery) findViewById(R.id.prency_gallery);
		// The adapter gets the dateItems list that initData refills before each refresh.
		dataAdapter = new PrencyDataAdapter(this, dateItems, selectedPosition);
		gallery.setAdapter(dataAdapter);
		gallery.setGravity(Gravity.CENTER_HORIZONTAL);
		gallery.setOnItemSelectedListener(itemSelectedListener);
		gallery.setOnItemClickListener(itemClickListener);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		actionButton = (TextView) findViewById(R.id.actionButton);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);
		actionButton.setText("");
		actionButton.setBackgroundResource(R.drawable.nvren_title_edit_btn_selector);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.prency_remind_tips);
		leftArrowImage = (ImageView) findViewById(R.id.prency_leftImageView);
		leftArrowImage.setOnClickListener(this);
		rightArrowImage = (ImageView) findViewById(R.id.prency_rightImageView);
		rightArrowImage.setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.prency_date);
		birthdayText = (TextView) findViewById(R.id.prency_brithday);
		tipsText = (TextView) findViewById(R.id.tips);
		reminderText = (TextView) findViewById(R.id.reminder);
		pointsText = (TextView) findViewById(R.id.points);
		expectationsText = (TextView) findViewById(R.id.expectations);
		weekdayText = (TextView) findViewById(R.id.prency_weekday);
		pregnancyImage = (ImageView) findViewById(R.id.prency_image);
		monthLayout = (LinearLayout) findViewById(R.id.prency_month_layout);
		progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		contentLayout = (LinearLayout) findViewById(R.id.prencyContentInfo);
		frameImage = (ImageView) findViewById(R.id.frameImageView);
		// Content stays hidden behind the spinner until the first week item is shown.
		showLoading();
		showDayText = (TextView) findViewById(R.id.prency_showday);
	}

	// 开始加载数据，显示进度条
	private void showLoading() {
		progressLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		// Spins the loading image about its own centre, one linear turn per second, repeated
		// without a practical end.
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		loadingImage.startAnimation(ra);
	}

	// 数据加载完成，显示界面
	private void hideLoading() {
		progressLayout.setVisibility(View.GONE);
		loadingImage.clearAnimation();
		contentLayout.setVisibility(View.VISIBLE);
	}

	// 创建月份，只要适配器滑动，就判动月份
	private void switchMonth(int fromMonth, int toMonth) {
		// The layout only ever holds one month label, so the old one is removed first.
		monthLayout.removeAllViews();
		if (toMonth == 0) {
			monthLayout.addView(createMonthView(fromMonth));
		} else {
			monthLayout.addView(createMonthView(toMonth));
			currentMonth = toMonth;
		}

	}

	// 显示选择的月份
	private View createMonthView(int month) {
		View monthView = LayoutInflater.from(this).inflate(R.layout.nvren_prency_month_view, null);
		TextView textView = (TextView) monthView.findViewById(R.id.prency_textview);
		textView.setText(month + "月");
		return monthView;
	}

	// 显示孕期提醒的文本和图片
	private void showPrencyItem(PrencyItem pi) {
		// A null item leaves the current texts and image unchanged.
		if (pi != null) {
			reminderText.setText(pi.getTips());
			tipsText.setText(pi.getReminder());
			pointsText.setText(pi.getPoints());
			expectationsText.setText(pi.getExpectations());
			// The image path from the parsed data is trimmed before being appended to the base
			// image URL.
			ImageLoader.getInstance().displayImage(AppConfig.getBaseUrl() + "/mimi/images/" + pi.getImagePath().trim(), pregnancyImage, displayOptions, imageLoadingListener);
		}
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void releaseResources() {

	}

	// 周加载器
	class WeekLoaderThread extends Thread {

		/**
		 * Week to load; run clamps it to 1 to 40 before use.
		 */
		private int week = 0;

		public WeekLoaderThread(int week) {
			this.week = week;
		}

		@Override
		public void run() {
			super.run();
			// Out-of-range weeks are pinned: 0 loads week 1 and 45 loads week 40.
			if (week >= 40) {
				week = 40;
			} else if (week <= 1) {
				week = 1;
			}
			loadWeekData(week);
		}

	}

	/**
	 * This runs on handler's thread. Messages 0, 4 and 6 queue a refresh, the spinner and the
	 * adapter highlight; the week lookup goes to a worker thread because loadWeekData may hit the
	 * database and the network.
	 */
	Runnable loadRunnable = new Runnable() {
		public void run() {
			handler.sendEmptyMessage(0);
			handler.sendEmptyMessage(4);
			handler.sendEmptyMessage(6);
			// The week is taken from the span between the last menstruation date and the current
			// selectedDate.
			int[] getWeekAndDay = DateUtils2.getWeekAndDay(lastMenstruationDate, selectedDate);
			if (getWeekAndDay != null && getWeekAndDay.length == 2) {
				WeekLoaderThread weekLoaderThread = new WeekLoaderThread(getWeekAndDay[0]);
				weekLoaderThread.start();
			}
		}
	};

	private void scheduleLoad(View gallery) {
		handler.removeCallbacks(loadRunnable);
		handler.postDelayed(loadRunnable, 1000);
	}

	// 统一的点击事件处理方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.prency_leftImageView:
			if (dateItems == null || dateItems.size() == 0) {
				return;
			}
			int currentItemPos = gallery.getSelectedItemPosition();
			// The arrows step one item and stop at both ends; setSelection then reaches
			// itemSelectedListener like a swipe would.
			if (currentItemPos != 0) {
				gallery.setSelection(currentItemPos - 1);
			}
			break;
		case R.id.prency_rightImageView:
			if (dateItems == null || dateItems.size() == 0) {
				return;
			}
			int poss = gallery.getSelectedItemPosition();
			if (poss < dateItems.size() - 1) {
				gallery.setSelection(poss + 1);
			}
			break;
		}
	}

	/**
	 * Both are set in initData and used by showPrencyItem for every image load.
	 */
	private ImageLoadingListener imageLoadingListener;
	DisplayImageOptions displayOptions;

	// 点击画廊项弹出PopWindow
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			// A tap opens the picker instead of loading, so the load queued by the preceding
			// selection is cancelled.
			handler.removeCallbacks(loadRunnable);
			PrencyDateItem prencyDateItem = dateItems.get(pos);
			// The picker gets an unpadded "yyyy-M-d" string, for example "2024-3-5"; this activity
			// is passed as well, and it implements SelectBirthday.OnSelectDate.
			String photoPicker = prencyDateItem.getYear() + "-" + prencyDateItem.getMonth() + "-" + prencyDateItem.getDay();
			new ShowPopuTime().showDate(PrencyRemindActivity.this, PrencyRemindActivity.this, photoPicker, 1, findViewById(R.id.prency_remind_layout), frameImage, "");
		}
	};

	// 点击画廊项选择的时间即为孕期提醒的时间
	@Override
	public void onSelectDay(String date) {
		// Expects the "yyyy年MM月dd日" form, since getDatePosition compares zero-padded strings;
		// dates outside the 0 to 280 day span only show a toast.
		selectedDate = date;
		if (StringUtils.isNotNull(selectedDate)) {
			double between = TimeUtil.daysBetween(lastMenstruationDate, selectedDate, "yyyy年MM月dd日");
			// 选择的日期孕期小于0，或者日期大于280，不让选中，提示
			if (between < 0 || between > 280) {
				ToastView toastView = new ToastView();
				toastView.toast(PrencyRemindActivity.this, R.drawable.nvren_pop_alert_btn, "请选择孕期期间的时间");
			} else {
				int position = getDatePosition(selectedDate);
				gallery.setSelection(position);
			}
		}
	}

	// 画廊区域外向右滑动关闭页面，画廊区域内交给画廊处理
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		boolean b = true;
		int a[] = new int[2];
		gallery.getLocationOnScreen(a);
		// The touch band runs from 50 px above the gallery to 50 px below it.
		int top = a[1] - 50;
		int toph = gallery.getHeight();
		int height = 100 + toph;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = ev.getRawX();
			touchDownY = ev.getRawY();

		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			touchUpX = ev.getRawX();
			touchUpY = ev.getRawY();
			// Gestures that start and end inside the band are left to the gallery's own scrolling.
			if (touchDownY > top && touchDownY < top + height && touchUpY > top && touchUpY < top + height) {
				b = super.dispatchTouchEvent(ev);
				return b;
			}
			// 向右上滑动
			if (touchUpX - touchDownX > 150 && (touchDownY - touchUpY) < 100 && touchDownY - touchUpY >= 0) {
				finish();
				overridePendingTransition(R.anim.notchange, R.anim.push_right_out);
				return b;
			}
			// 向右下滑动
			if (touchUpX - touchDownX > 150 && (touchUpY - touchDownY) < 100 && touchUpY - touchDownY > 0) {
				finish();
				overridePendingTransition(R.anim.notchange, R.anim.push_right_out);
				return b;
			}
		}
		b = super.dispatchTouchEvent(ev);
		return b;
	}
}
