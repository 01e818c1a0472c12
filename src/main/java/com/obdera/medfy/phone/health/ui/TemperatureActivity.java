/*
 * Shows one month of daily body temperatures in two ways: a line chart drawn by a local HTML page
 * in a WebView, and a list page in a ViewFlipper. loadMonthTemperatures reads each day of the
 * displayed month from HealthDBService into three bracketed strings, which the page fetches
 * through ChartJsBridge. buildChartData walks the month's records day by day, fills gaps with the
 * placeholder "33", and collects real readings into chartUserData, which the list shows. The month
 * arrows shift a static offset and rebuild the calendar, the chart strings and the list, so the
 * calendar must be recreated before each load.
 */
package com.obdera.medfy.phone.health.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.UserInfo;
import com.obdera.medfy.phone.health.adapter.CalendarMonth;
import com.obdera.medfy.phone.health.adapter.RecordAdapter;
import com.obdera.medfy.phone.health.entity.UserData;
import com.obdera.medfy.phone.health.service.HealthDBService;
import com.obdera.medfy.phone.health.view.PopwindowDown;
import com.obdera.medfy.phone.health.view.PopwindowDown.OnCloseViewListener;
import com.obdera.medfy.phone.health.view.PopwindowSix;
import com.obdera.medfy.phone.health.view.PopwindowSix.onItemSixClickListener;
import com.obdera.medfy.phone.utils.DateUtils2;
import com.obdera.medfy.phone.utils.NumberParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 体温统计
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TemperatureActivity extends SettingBaseActivity implements
		OnClickListener {

	private TextView backButton2; // 返回
	private TextView headerText;
	private TextView yearMonthView;
	// 底部导航按钮父布局；列表模式时不显示
	private LinearLayout bottomPanel, dateChangeLayout;
	private TextView titleView;
	private UserInfo userInfo;
	private ViewFlipper viewFlipper;
	private WebView webView;
	private ListView listView;
	private Button toggleButton;
	private View listItemTemplate;
	private String[] compareValues;
	private String[] compareTitles;
	private PopupWindow popupWindow;
	private Context context;
	private ImageView arrowImage;
	private Button compareButton;

	/**
	 * Line images for the compare popup, read at the chosen position minus one, so positions 1 to
	 * 6 pick entries 0 to 5. introDrawables is read with the same index and must keep the same
	 * length.
	 */
	private int[] lineDrawables = { R.drawable.nvren_line_nor,
			R.drawable.nvren_wupailuanline, R.drawable.nvren_yihuanyunline,
			R.drawable.nvren_zaoqiliucline, R.drawable.nvren_huantiline,
			R.drawable.nvren_huangtisuline };

	private int[] introDrawables = { R.drawable.nvren_line_nor_intro,
			R.drawable.nvren_wupailuanintro, R.drawable.nvren_yihuanyunintro,
			R.drawable.nvren_zaoqiliucintro, R.drawable.nvren_huangtiintro,
			R.drawable.nvren_huangtisuintro };

	// 当前日期，格式： 2012-06-13
	private String currentDate;
	// 今天的日期，格式： 2012-06-13
	private String todayDate = null;
	// 列表显示的数据
	private ArrayList<UserData> userDataList;

	private RecordAdapter listAdapter;

	// 构建折线图数据时逐日推进的日期
	private String chartDate;

	// 折线图数据：[X坐标, Y坐标, 宽度]
	private String[] chartData;
	// 有实际体温记录的日期数据
	private ArrayList<UserData> chartUserData = new ArrayList<UserData>();

	/**
	 * Rebuilt from the static offsets whenever the displayed month changes. Only its year and
	 * month texts are read here.
	 */
	private CalendarMonth calendarHelper;
	/**
	 * First day of the displayed month. getMonthDates moves it forward in place into the next
	 * month, so it is recreated before every loadMonthTemperatures call.
	 */
	private Calendar currentCalendar;
	/**
	 * Static, so the offsets outlive one activity instance. initData resets both to 0 so each new
	 * screen starts at the current month.
	 */
	private static int monthOffset = 0, yearOffset = 0;

	/**
	 * Minimum number of days the chart should span when there are only a few records.
	 */
	private final int dayRange = 15;
	/**
	 * Chart arrays built by loadMonthTemperatures. Each starts as "[" and every element is written
	 * with a leading comma, which ChartJsBridge removes with replaceFirst.
	 */
	private StringBuffer xLabels = new StringBuffer("["),
			temperatures = new StringBuffer("["),
			referenceTemps = new StringBuffer("[");
	/**
	 * Screen width in pixels, passed to the chart's JavaScript as its last argument.
	 */
	private int screenWidth = 0;

	// 当前月的所有数据
	private ArrayList<UserData> monthUserData;
	private int year = 0, month = 0, day = 0;
	private List<Date> monthDates = new ArrayList<Date>();
	/**
	 * Placeholder written for days with no reading. buildChartData also compares against it to
	 * keep placeholder days out of chartUserData.
	 */
	private String defaultTemperature = "33";
	private HealthDBService dbService = new HealthDBService(this);
	// 统计天数
	private long dayCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_activity_temperature);
		context = this;

	}

	/**
	 * Reads backButton2 and listView, so initViews must already have assigned them.
	 */
	@Override
	protected void initListeners() {
		super.initListeners();
		backButton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same broadcast that onKeyDown sends for the hardware back key, sent before the
				// screen closes.
				Intent broadcastintent = new Intent("com.obdera.med.safe.refreshCalendar");
				activity.sendBroadcast(broadcastintent);
				finish();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (userDataList != null && userDataList.size() > position) {
					UserData data = userDataList.get(position);
					String tem = data.getTem();
					float temperature = 0;
					// A missing or non-numeric reading leaves temperature at 0. Only a positive
					// value is passed on, so the recorder gets just the date for days without a
					// reading.
					if (StringUtils.isNotEmpty(tem) && NumberParser.isNumber(tem)) {
						temperature = Float.valueOf(tem);
					}
					Intent intent = new Intent(TemperatureActivity.this,
							RecordTemperatureActivity.class);
					if (temperature > 0) {
						intent.putExtra("temperature", temperature);
					}
					intent.putExtra("currentDate", data.getDate());
					// Request code 100 is the one onActivityResult reloads the chart for.
					startActivityForResult(intent, 100);
				}
			}
		});
		findViewById(R.id.right).setOnClickListener(this);
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.fullscreen).setOnClickListener(this);
	}

	/**
	 * Sets today's date, the screen width and the first month's calendar. initViews reads
	 * currentCalendar from here, so this must run before it.
	 */
	@Override
	protected void initData() {
		super.initData();
		super.initTitleBar();
		compareValues = getResources().getStringArray(R.array.comparevalues);
		compareTitles = getResources()
				.getStringArray(R.array.comparetitlevalues);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shown code sets currentDate only to today, so this button always records for
				// today whatever month is displayed. An existing positive reading is passed along
				// for editing.
				float d = dbService.getTemperature(currentDate);
				Intent intent = new Intent(TemperatureActivity.this,
						RecordTemperatureActivity.class);
				if (d > 0) {
					intent.putExtra("temperature", d);
				}
				intent.putExtra("currentDate", currentDate);
				startActivityForResult(intent, 100);

			}
		});
		super.setTitleText("体温统计");

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		this.todayDate = sdf.format(date);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		Date today = new Date();
		// The offsets are static, so without this reset a new screen would open on the month a
		// previous instance left.
		monthOffset = 0;
		yearOffset = 0;
		currentDate = new SimpleDateFormat("yyyy-MM-dd").format(today);
		// For example "2012-06-13" gives year 2012, month 6 and day 13, the base that
		// CalendarMonth combines with the offsets.
		this.year = Integer.parseInt(currentDate.split("-")[0]);
		this.month = Integer.parseInt(currentDate.split("-")[1]);
		this.day = Integer.parseInt(currentDate.split("-")[2]);
		calendarHelper = new CalendarMonth(this, getResources(), monthOffset,
				yearOffset, year, month, day, 1);
		currentCalendar = createMonthCalendar(calendarHelper.getYearText(),
				calendarHelper.getMonthText());

		// Depends on monthDates, which only loadMonthTemperatures fills. Until that has run,
		// monthDates is empty and this leaves monthUserData empty.
		loadMonthData();

	}

	@Override
	public void initViews() {
		backButton2 = (TextView) findViewById(R.id.backButton);
		headerText = (TextView) findViewById(R.id.textView1);
		yearMonthView = (TextView) findViewById(R.id.toptext);
		bottomPanel = (LinearLayout) findViewById(R.id.bottomLayout);
		dateChangeLayout = (LinearLayout) findViewById(R.id.datechangelayout);
		titleView = (TextView) findViewById(R.id.titleTextView);
		titleView.setText("体温统计");
		userInfo = dbService.getUserInfo();
		viewFlipper = (ViewFlipper) findViewById(R.id.fliper);
		webView = (WebView) findViewById(R.id.webview);
		webView.setClickable(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript must be enabled for line.html and the "demo" bridge to work.
		webView.getSettings().setJavaScriptEnabled(true);
		// Needs currentCalendar from initData and consumes it by moving it into the next month.
		loadMonthTemperatures(false, "", currentCalendar);
		yearMonthView.setText(year + "年" + month + "月");
		listView = (ListView) findViewById(R.id.listview);
		listView.setFastScrollEnabled(true);
		listView.setSelector(R.color.addnol);
		toggleButton = (Button) findViewById(R.id.tolinemode);
		toggleButton.setVisibility(View.VISIBLE);
		toggleButton.setOnClickListener(this);
		compareButton = (Button) findViewById(R.id.compare);
		compareButton.setOnClickListener(this);
		arrowImage = (ImageView) findViewById(R.id.image_sanjiao);

	}

	/**
	 * Replaces monthUserData with one database record per date in monthDates, each stamped with
	 * its formatted date. Fewer than 28 dates, as before the first loadMonthTemperatures, count as
	 * no month and give an empty list.
	 */
	private void loadMonthData() {

		this.monthUserData = null;
		this.monthUserData = new ArrayList<UserData>();
		if (this.monthDates != null && this.monthDates.size() >= 28) {
			String curDate = null;
			int size = this.monthDates.size();

			for (int i = 0; i < size; i++) {
				UserData userData = new UserData();
				curDate = new SimpleDateFormat("yyyy-MM-dd")
						.format(this.monthDates.get(i));
				// The database result replaces the fresh UserData, so setDate has to come after
				// this call.
				userData = dbService.getUserData(curDate);
				userData.setDate(curDate);
				this.monthUserData.add(userData);
			}
		}

	}

	/**
	 * Returns [x labels, temperatures, width in pixels]. Short lists get a placeholder start
	 * point, the days are walked one at a time with gaps filled by "33", and then padding runs up
	 * to today. It adds entries to the list passed in and appends to chartUserData, so callers
	 * clear chartUserData first.
	 */
	private String[] buildChartData(ArrayList<UserData> userData) {
		String[] temp = null;
		String[] date = null;
		// 最终拼装Y坐标的字符串最终格式如：[34,36.2]
		String chartDataString = "[";
		// 最终拼装X坐标的字符串最终格式如：['4','5']
		String chartDateString = "[";
		switch (userData.size()) {
		// With no records, the series becomes two placeholder points: 15 days ago and today.
		case 0:
			temp = shiftDate(this.todayDate, -15);
			userData.add(new UserData(temp[0], defaultTemperature));
			userData.add(new UserData(this.todayDate, defaultTemperature));
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			// 第一条数据的日期距今不足15天时，在前面补一条15天前的默认数据
			String uDate = userData.get(0).getDate();
			// Example: today is 2012-06-18 and the first record is 2012-06-10. The gap is 8 days,
			// under 15, so a placeholder for 2012-06-03 goes in front. Lists of ten or more
			// records are left unchanged.
			if (uDate.equals(this.todayDate)) {
				temp = shiftDate(this.todayDate, -(dayRange));
				userData.add(0, new UserData(temp[0], defaultTemperature));
			} else {
				long diff = daysBetween(uDate, this.todayDate);
				if (diff < dayRange) {
					temp = shiftDate(this.todayDate, -(dayRange));
					userData.add(0, new UserData(temp[0], defaultTemperature));
				}
			}
			break;
		default:
			break;
		}
		int size = userData.size();
		UserData data = userData.get(0);
		this.chartDate = data.getDate();
		// Counts both ends: a first date of 2012-06-03 and today 2012-06-18 give 16 days.
		this.dayCount = daysBetween(this.chartDate, this.todayDate) + 1;
		date = shiftDate(this.chartDate, 0);
		chartDataString = chartDataString + data.getTem();
		chartDateString = chartDateString + "'" + date[1] + "'";
		UserData chartItem = new UserData();
		chartItem.setDate(date[0]);
		chartItem.setTem(data.getTem());
		chartItem.setMood(data.getMood());
		// A reading of exactly "33" is treated as a placeholder and kept off the list. Empty
		// readings pass this test and are listed.
		if (!StringUtils.isNotEmpty(data.getTem())
				|| !data.getTem().equals(defaultTemperature)) {
			chartUserData.add(chartItem);
		}
		this.chartDate = shiftDate(this.chartDate, +1)[0];
		// 只有日期对上时才处理下一条数据，否则先补齐中间缺失的日期
		for (int i = 1; i < size;) {
			// i advances only when the record's date equals chartDate. Otherwise the else branch
			// writes "33" for each missing day until chartDate reaches the record, and the same
			// record is tried again.
			data = userData.get(i);
			String uDate = data.getDate();
			String temL = data.getTem();
			String mood = data.getMood();
			if (uDate.equals(this.chartDate)) {
				chartDataString = chartDataString + "," + temL;
				date = shiftDate(this.chartDate, 0);
				chartDateString = chartDateString + ",'" + date[1] + "'";
				chartItem = new UserData();
				chartItem.setDate(date[0]);
				chartItem.setTem(temL);
				chartItem.setMood(mood);
				if (!StringUtils.isNotEmpty(temL)
						|| !temL.equals(defaultTemperature)) {
					chartUserData.add(chartItem);
				}
				this.chartDate = shiftDate(this.chartDate, +1)[0];
				i++;
			} else {
				// 当前推进日期与该数据日期之间的间隔天数
				long diff = daysBetween(this.chartDate, uDate);
				for (int j = 0; j < diff; j++) {
					// 返回一个日期数组[格式日期、格式月]
					date = shiftDate(this.chartDate, 0);
					// 缺失的日期填默认值
					chartDataString = chartDataString + "," + defaultTemperature;
					chartDateString = chartDateString + ",'" + date[1] + "'";
					// 日期后移一天
					this.chartDate = shiftDate(this.chartDate, +1)[0];
				}
			}
		}
		// Pads from chartDate through today, both included, with placeholders. If chartDate is
		// already past today the difference is negative and nothing is added.
		if (this.chartDate.equals(shiftDate(this.todayDate, +1)) == false) {
			int iFront = 0;
			long diff = daysBetween(this.chartDate, this.todayDate);
			for (iFront = 0; iFront <= diff; iFront++) {
				date = shiftDate(this.chartDate, 0);
				chartDataString = chartDataString + "," + defaultTemperature;
				chartDateString = chartDateString + ",'" + date[1] + "'";
				this.chartDate = shiftDate(this.chartDate, +1)[0];
			}
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// The width is divided before it is multiplied: a 1080-pixel screen gives 60 per day, so
		// 16 days give "960".
		return new String[] { chartDateString + "]", chartDataString + "]",
				"" + screenWidth / 18 * this.dayCount };
	}

	/**
	 * 返回两个格式化日期之间的间隔天数
	 * 
	 * @param sDateBegin
	 *            日期Begin 例如：2012-06-03
	 * @param sDateEnd
	 *            日期End 例如：2012-06-03
	 * @return 返回两个日期之间的间隔天数，解析失败时为0
	 */
	private long daysBetween(String sDateBegin, String sDateEnd) {
		// Whole days from the first date to the second, negative when the second is earlier. The
		// millisecond difference is divided by 86400000 and truncated; for example 2012-06-03 to
		// 2012-06-18 gives 15.
		long daysBetween = 0;
		Date DateBegin;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			DateBegin = sdf.parse(sDateBegin);
			Date DateEnd = sdf.parse(sDateEnd);
			daysBetween = (DateEnd.getTime() - DateBegin.getTime()) / 86400000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return daysBetween;
	}

	/**
	 * 将日期移动指定天数，返回一个日期数组[格式日期、显示用的日或月]
	 * 
	 * @param Sdate
	 *            格式化日期，若为非格式化日期将返回空
	 * @param day
	 *            是具体移动天数，可负可正
	 * @return 格式日期字符串数组
	 */
	private String[] shiftDate(String Sdate, int day) {
		// ("2012-06-30", 1) gives ["2012-07-01", "7月"] because the result falls on the first of a
		// month. ("2012-06-13", 0) gives ["2012-06-13", "13"]. A string that cannot be parsed
		// returns null.
		String[] tempDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			tempDate = new String[2];
			Date date = sdf.parse(Sdate);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.add(Calendar.DATE, day);
			tempDate[0] = sdf.format(c.getTime());
			if (1 == c.get(Calendar.DATE)) {
				tempDate[1] = (c.get(Calendar.MONTH) + 1) + "月";
			} else {
				tempDate[1] = c.get(Calendar.DATE) + "";
			}
		} catch (ParseException e) {
			e.printStackTrace();
			tempDate = null;
		}
		return tempDate;
	}

	@Override
	public void onClick(View v) {
		// Left and right share the rebuild below; the inner switch only picks the direction.
		switch (v.getId()) {
		case R.id.right:
		case R.id.left:
			switch (v.getId()) {
			case R.id.left:
				monthOffset--;
				break;
			case R.id.right:
				monthOffset++;
				break;
			}
			// The order matters: the helper is rebuilt with the new offset, currentCalendar is
			// rebuilt from its texts, and then loadMonthTemperatures consumes that calendar.
			calendarHelper = new CalendarMonth(this, getResources(),
					monthOffset, yearOffset, year, month, day, 1);
			currentCalendar = createMonthCalendar(calendarHelper.getYearText(),
					calendarHelper.getMonthText());
			loadMonthTemperatures(false, "", currentCalendar);
			yearMonthView.setText(calendarHelper.getYearText() + "年"
					+ calendarHelper.getMonthText() + "月");
			// Must follow loadMonthTemperatures, which refreshes monthDates for the new month.
			loadMonthData();
			// buildChartData appends to chartUserData, so it is cleared first to keep the previous
			// month's rows out.
			if (this.chartUserData != null) {
				this.chartUserData.clear();
			}
			this.chartData = this.buildChartData(this.monthUserData);
			refreshListView();
			break;

		case R.id.tolinemode:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			toggleViewMode();
			break;
		case R.id.compare:
			// The button's screen position is used to place the option popup directly below it.
			int[] location = new int[2];
			compareButton.getLocationOnScreen(location);
			// There are three states. No popup yet, or a hidden one, builds a fresh option popup;
			// a showing one is dismissed and the arrow flips down.
			if (popupWindow == null) {
				PopwindowSix six = new PopwindowSix(TemperatureActivity.this);
				View contentView = six.getView();

				six.setOnItemSixClickListener(new onItemSixClickListener() {
					@Override
					public void onClick(int position) {
						popupWindow.dismiss();
						PopwindowDown down = null;
						// Position 0 only closes the options. Position n from 1 opens a second
						// popup with the n-th line and intro images.
						if (position != 0) {
							down = new PopwindowDown(context,
									lineDrawables[position - 1],
									introDrawables[position - 1]);
							down.setOnCloseViewListener(new OnCloseViewListener() {

								@Override
								public void onClick() {
									popupWindow.dismiss();
								}
							});

							// showPopup replaces the popupWindow field, so the close listener and
							// the calls that follow act on this new popup, not on the option list.
							showPopup(context,
									R.style.mypopwindow_anim_style,
									down.getDownView());
							popupWindow.setOutsideTouchable(false);
							Rect frame = new Rect();
							TemperatureActivity.this.getWindow()
									.getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							// The top of the visible frame, which is the status bar height, so the
							// popup sits just below the status bar.
							int statusBarHeight = frame.top;
							popupWindow.showAtLocation(
									TemperatureActivity.this
											.<View>findViewById(R.id.parent),
									Gravity.TOP, 0, statusBarHeight);
						}
					}
				});
				arrowImage.setBackgroundResource(R.drawable.nvren_compare_up);
				PopupWindow popup = showPopup(context,
						R.style.nvren_pop_six, contentView);
				// y is the button's top plus its height, which puts the options right under the
				// button.
				popup.showAtLocation(this.<View>findViewById(R.id.parent), Gravity.TOP, 0,
						location[1] + compareButton.getHeight());
			} else if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				arrowImage.setBackgroundResource(R.drawable.nvren_compare_down);
			} else if (popupWindow != null && !popupWindow.isShowing()) {
				// Same construction as the first-time branch, because showPopup always makes a new
				// window.
				PopwindowSix six = new PopwindowSix(context);
				View contentView = six.getView();

				six.setOnItemSixClickListener(new onItemSixClickListener() {
					@Override
					public void onClick(int position) {
						popupWindow.dismiss();
						PopwindowDown down = null;
						if (position != 0) {
							down = new PopwindowDown(context,
									lineDrawables[position - 1],
									introDrawables[position - 1]);
							down.setOnCloseViewListener(new OnCloseViewListener() {

								@Override
								public void onClick() {
									popupWindow.dismiss();
								}
							});

							showPopup(context,
									R.style.mypopwindow_anim_style,
									down.getDownView());
							popupWindow.setOutsideTouchable(false);
							Rect frame = new Rect();
							TemperatureActivity.this.getWindow()
									.getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							int statusBarHeight = frame.top;
							popupWindow.showAtLocation(
									TemperatureActivity.this
											.<View>findViewById(R.id.parent),
									Gravity.TOP, 0, statusBarHeight);
						}
					}
				});
				arrowImage.setBackgroundResource(R.drawable.nvren_compare_up);
				PopupWindow popup = showPopup(context,
						R.style.nvren_pop_six, contentView);
				popup.showAtLocation(this.<View>findViewById(R.id.parent), Gravity.TOP, 0,
						location[1] + compareButton.getHeight());
			}
			break;
		}

	}

	/**
	 * Parses "yyyy-MM" from the given texts through DateUtils2, then sets the day to 1.
	 */
	private Calendar createMonthCalendar(String year, String month) {
		String dateStr = year + "-" + month;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(DateUtils2.parseTime(dateStr, "yyyy-MM"));
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar;
	}

	private PopupWindow showPopup(Context context, int animStyle, View view) {
		// Each call stores a new popup in the field and drops the reference to the previous one.
		// Dismissing any popup made here resets the compare arrow to the down image.
		popupWindow = new PopupWindow(context);
		popupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						arrowImage
								.setBackgroundResource(R.drawable.nvren_compare_down);
					}
				});
		// Alpha is zero, so the background is fully transparent.
		ColorDrawable dw = new ColorDrawable(0x000000);
		Resources resource = context.getResources();
		view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		// 设置弹出窗体的宽和高
		popupWindow.setAnimationStyle(animStyle);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);

		popupWindow.setOutsideTouchable(false);

		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		// 刷新状态
		popupWindow.update();
		return popupWindow;
	}

	/**
	 * 刷新ListView
	 */
	private void refreshListView() {
		// The adapter receives chartUserData itself, so the list shows whatever buildChartData
		// last collected.
		this.userDataList = getChartUserData();
		if (userDataList != null) {
			listAdapter = new RecordAdapter(context, userDataList);
			listView.setAdapter(listAdapter);
		}

		Calendar c = new GregorianCalendar();
		listItemTemplate = View
				.inflate(context, R.layout.nvren_tem_listview_item, null);
		int iListItemHeight = getResources().getDimensionPixelSize(
				R.dimen.item_h);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Scrolls the row at today's day of month near the bottom, even when another month is
		// shown. With a 1920-pixel screen and 150-pixel rows, the row is placed 1920 − 450 + 60 =
		// 1530 pixels from the top.
		listView.setSelectionFromTop(c.get(Calendar.DAY_OF_MONTH),
				dm.heightPixels - iListItemHeight * 3 + 60);

	}

	/**
	 * 变更模式
	 */
	private void toggleViewMode() {
		// Child 0 is the chart page and child 1 is the list.
		switch (viewFlipper.getDisplayedChild()) {
		case 0:
			toggleButton.setText("图形模式");
			// 刷新ListView
			refreshListView();
			// 切换到列表视图
			viewFlipper.setDisplayedChild(1);
			listView.setVisibility(View.VISIBLE);
			// 隐藏底部父布局
			bottomPanel.setVisibility(View.GONE);
			// INVISIBLE keeps the date bar's space while the list is shown, unlike the bottom
			// panel, which is set to GONE.
			dateChangeLayout.setVisibility(View.INVISIBLE);
			break;
		case 1:
			listView.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.VISIBLE);
			// 变更标题为变更模式后的内容
			toggleButton.setText("列表模式");
			dateChangeLayout.setVisibility(View.VISIBLE);
			// 切换到折线图视图
			viewFlipper.setDisplayedChild(0);
			break;
		}

	}

	private ArrayList<UserData> getChartUserData() {
		// Returns the field itself, not a copy.
		return chartUserData;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup and consumes the key. Only when no popup is open does it
		// broadcast the calendar refresh and fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean handle = false;
			if (popupWindow != null && popupWindow.isShowing()) {
				handle = true;
				popupWindow.dismiss();
			} else {
				Intent broadcastintent = new Intent("com.obdera.med.safe.refreshCalendar");
				activity.sendBroadcast(broadcastintent);
				handle = super.onKeyDown(keyCode, event);
			}
			return handle;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		// Rebuilds the month records, chart series and list, and reloads the page with its bridge,
		// so changes made in RecordTemperatureActivity appear on return.
		loadMonthData();
		if (this.chartUserData != null) {
			this.chartUserData.clear();
		}
		this.chartData = this.buildChartData(this.monthUserData);
		webView.loadUrl("file:///android_asset/line.html");
		// The page reaches clickOnAndroid under the name "demo".
		webView.addJavascriptInterface(new ChartJsBridge(), "demo");
		webView.invalidate();
		refreshListView();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onPause();
	}

	/**
	 * 加载当月的体温记录
	 * 
	 * @param symptom
	 *            为true时不填充参考体温
	 */
	private void loadMonthTemperatures(boolean symptom, String curDate,
			Calendar calendar) {
		// Each buffer restarts as "[". Odd days are labelled with their number and even days with
		// a blank quoted label. For days 1 to 3 with a reading of 36.5 only on day 2, temperatures
		// becomes "[,33,36.5,33]".
		this.xLabels = new StringBuffer("[");
		this.temperatures = new StringBuffer("[");
		this.referenceTemps = new StringBuffer("[");
		// Also moves the calendar past the month's end and rebuilds monthUserData.
		this.monthDates = getMonthDates(calendar);
		for (Date date : this.monthDates) {
			curDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
			String temperature = dbService.getTemperatureString(curDate);
			if (!StringUtils.isNotEmpty(temperature)) {
				// 没有就填默认值
				temperature = defaultTemperature;
			}
			int day = Integer.parseInt(curDate.split("-")[2]);
			if (day % 2 != 0) {
				this.xLabels.append("," + day);
			} else {
				this.xLabels.append(",' '");
			}
			this.temperatures.append("," + temperature);

			// When symptom is true, referenceTemps stays "[]"; every call shown here passes false.
			if (symptom) {
			} else {
				try {
					this.referenceTemps.append("," + defaultTemperature);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		this.xLabels.append("]");
		this.temperatures.append("]");
		this.referenceTemps.append("]");
		// Reloads the chart page and registers the bridge again so the page can read the new
		// strings.
		webView.loadUrl("file:///android_asset/line.html");
		webView.addJavascriptInterface(new ChartJsBridge(), "demo");
	}

	private List<Date> getMonthDates(Calendar calendar) {
		// Collects every date from the calendar's current day to the end of its month, moving the
		// calendar itself forward so it ends on the first day of the next month. It also rebuilds
		// monthUserData with one database record per day.
		List<Date> datas = new ArrayList<Date>();

		UserData data = null;
		this.monthUserData = null;
		this.monthUserData = new ArrayList<UserData>();
		int month = calendar.get(Calendar.MONTH);
		while (calendar.get(Calendar.MONTH) == month) {
			datas.add(calendar.getTime());
			data = new UserData();
			String date = new SimpleDateFormat("yyyy-MM-dd").format(calendar
					.getTime());
			data.setDate(date);
			data = dbService.getUserData(date);
			this.monthUserData.add(data);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return datas;
	}

	/**
	 * Object exposed to the page's JavaScript. Only clickOnAndroid is annotated, so it is the only
	 * method the page can call.
	 */
	final class ChartJsBridge {

		// js会直接调用clickOnAndroid()方法
		@JavascriptInterface
		public void clickOnAndroid() {

			// Calls from JavaScript do not arrive on the UI thread, so the WebView call is posted
			// back to it. Each array is passed as a quoted string with its leading comma removed,
			// for example a("[33,36.5]","[1,' ']" ,"[33,33]",1080).
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:a(" + "\""
							+ temperatures.toString().replaceFirst(",", "")
							+ "\"" + "," + "\""
							+ xLabels.toString().replaceFirst(",", "") + "\""
							+ " ," + "\""
							+ referenceTemps.toString().replaceFirst(",", "")
							+ "\"" + "," + screenWidth + ")");
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request 100, whatever its resultCode, rebuilds the calendar for the
		// current offset and reloads the chart strings. onResume runs next and rebuilds the list.
		switch (requestCode) {
		case 100:
			calendarHelper = new CalendarMonth(this, getResources(),
					monthOffset, yearOffset, year, month, day, 1);
			currentCalendar = createMonthCalendar(calendarHelper.getYearText(),
					calendarHelper.getMonthText());
			loadMonthTemperatures(false, "", currentCalendar);
			break;

		default:
			break;
		}
	}

}
