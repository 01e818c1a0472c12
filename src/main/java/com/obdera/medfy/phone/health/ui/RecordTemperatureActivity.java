/*
 * Lets the user pick a day on a horizontal date strip and record a body temperature for it.
 * initData builds a one-year date list from the year of the currentDate intent extra.
 * refreshGallery shows that list and loads the chosen day's stored value. loadThread then swaps in
 * a much longer range through handler and keeps the same day selected. Selecting an item rebuilds
 * selectedDate as yyyy-MM-dd, reloads the input and updates the month label, so selectedDate,
 * dateItems and adapter must stay in step. Saving accepts only days up to today and values from 34
 * to 42, and a rightward swipe outside the strip closes the screen.
 */
package com.obdera.medfy.phone.health.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.CalendarInfo;
import com.obdera.medfy.phone.health.adapter.SlideCalendarAdapter;
import com.obdera.medfy.phone.health.entity.PrencyDateItem;
import com.obdera.medfy.phone.health.service.CalendarDbService;
import com.obdera.medfy.phone.utils.DateUtils2;
import com.obdera.medfy.phone.utils.RecordUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 记录体温
 * 
 */
public class RecordTemperatureActivity extends BaseActivity {

	private Gallery gallery;
	private LinearLayout monthLayout;
	private Button backButton, saveButton;
	private TextView titleView;
	private EditText temperatureInput;
	private SlideCalendarAdapter adapter;
	private List<PrencyDateItem> dateItems = new ArrayList<PrencyDateItem>();
	/**
	 * Month whose label is shown in monthLayout; it stays 0 until showMonthView first records a
	 * month.
	 */
	private int currentMonth = 0; // 当前显示月份
	/**
	 * Gallery index last selected, handed to each new adapter so it can mark that item; -1 before
	 * any selection.
	 */
	private int selectedPosition = -1;
	// 记录日历表里面的内容数据库
	private CalendarDbService dbService;
	private CalendarInfo calendarInfo;
	/**
	 * Captured once in initData; isNotFuture compares against this instant, not the live clock.
	 */
	private Calendar today;
	// 当前选中日期
	private String selectedDate;
	/**
	 * The down coordinates come from getX/getY while the up coordinates come from getRawX/getRawY,
	 * and dispatchTouchEvent compares them directly.
	 */
	float downX = 0;
	float upRawX = 0;

	float downY = 0;
	float upRawY = 0;
	/**
	 * Runs once, off the main thread: builds the full date list and posts it to handler as what
	 * 1. It replaces the one-year list from initData and only touches views through the handler.
	 */
	Thread loadThread = new Thread() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.obj = DateUtils2
					.getDateItems("1977年2月17日", "2037年12月31日");
			msg.what = 1;
			handler.sendMessage(msg);

		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The list and the adapter are replaced together so positions from onItemSelected
				// still index dateItems; the day's position is looked up again because it sits at
				// a different index in the longer range.
				dateItems = (List<PrencyDateItem>) msg.obj;
				adapter = new SlideCalendarAdapter(
						RecordTemperatureActivity.this, dateItems,
						selectedPosition);
				gallery.setAdapter(adapter);
				int pos = findDatePosition(selectedDate);
				gallery.setSelection(pos);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// refreshGallery needs gallery, temperatureInput, dateItems and selectedDate to be set, so
		// it runs after the super call; the thread starts last so its result replaces the one-year
		// list.
		super.onCreate(savedInstanceState);
		refreshGallery();
		loadThread.start();
	}

	@Override
	protected void initContentView() {
		// 主要布局
		setContentView(R.layout.nvren_temperature_record);
	}

	@Override
	protected void initData() {
		// 记录日历表里面的内容数据库
		dbService = new CalendarDbService(this);
		today = Calendar.getInstance();
		// 当前选中日期
		selectedDate = this.getIntent().getStringExtra("currentDate");
		// Precondition: currentDate is yyyy-MM-dd, so its first four characters are the year, and
		// the first list spans 1 January to 31 December of that year.
		String startYearStr = (String) selectedDate.subSequence(0, 4);
		String startMonthStr = String.valueOf(1);
		String startDayStr = String.valueOf(1);
		String endMonthStr = String.valueOf(12);
		String endDayStr = String.valueOf(31);
		dateItems = DateUtils2.getDateItems(startYearStr + "年" + startMonthStr + "月" + startDayStr + "日", startYearStr + "年" + endMonthStr + "月" + endDayStr + "日");

	}

	@Override
	protected void initViews() {
		// 画廊
		gallery = (Gallery) findViewById(R.id.prency_gallery);
		// 返回按钮
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.titleTextView);
		titleView.setText("记录基础体温");
		// 保存按钮
		saveButton = (Button) findViewById(R.id.temperature_save);
		temperatureInput = (EditText) findViewById(R.id.temperature_input);
		monthLayout = (LinearLayout) findViewById(R.id.prency_month_layout);
	}

	/**
	 * 刷新
	 */
	private void refreshGallery() {
		// Shows the current dateItems, selects the index of selectedDate (index 0 if it is not
		// found) and fills the input with that day's stored temperature.
		temperatureInput.requestFocus();
		adapter = new SlideCalendarAdapter(RecordTemperatureActivity.this,
				dateItems, selectedPosition);
		gallery.setAdapter(adapter);
		gallery.setGravity(Gravity.CENTER);
		int pos = findDatePosition(selectedDate);
		gallery.setSelection(pos);
		loadTemperature(selectedDate);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initListeners() {
		// 点击事件
		backButton.setOnClickListener(this);
		temperatureInput.addTextChangedListener(temperatureWatcher);
		gallery.setOnItemSelectedListener(itemSelectedListener);
		saveButton.setOnClickListener(this);
		findViewById(R.id.prency_leftImageView).setOnClickListener(this);
		findViewById(R.id.prency_rightImageView).setOnClickListener(this);
	}

	@Override
	protected void releaseResources() {
	}

	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.prency_leftImageView:
			// Moving the gallery selection lets itemSelectedListener load that day; the first item
			// is a hard stop.
			if (dateItems == null || dateItems.size() == 0) {
				return;
			}
			int position = gallery.getSelectedItemPosition();
			if (position == 0) {
				return;
			}
			gallery.setSelection(position - 1);
			break;
		case R.id.prency_rightImageView:
			if (dateItems == null || dateItems.size() == 0) {
				return;
			}
			int currentPosition = gallery.getSelectedItemPosition();
			// Stays on the last item instead of wrapping around.
			if (currentPosition < dateItems.size() - 1) {
				gallery.setSelection(currentPosition + 1);
			}
			break;
		case R.id.temperature_save:
			// The date check runs before any input validation, so a future day is refused even
			// when the value is valid.
			if (isNotFuture(selectedDate)) {
				saveTemperature();
			} else {
				ToastUtils.showShort(this, "只能添加今天之前体温哦！");
			}
			break;
		default:
			break;
		}

	}

	// 每月开头显示出月份
	private void showMonthView(int pos, int newPos) {
		// 第一次肯定显示
		if (newPos == 0) {
			// With newPos 0, a label for pos is appended without clearing and currentMonth is left
			// unchanged; otherwise the layout is cleared, the newPos label is shown and
			// currentMonth is set to newPos.
			View monthView = createMonthView(pos);
			monthLayout.addView(monthView);
			return;
		}
		monthLayout.removeAllViews();
		View monthView = createMonthView(newPos);
		monthLayout.addView(monthView);
		currentMonth = newPos;
	}

	private View createMonthView(int month) {
		View monthView = LayoutInflater.from(this).inflate(
				R.layout.nvren_prency_month_view, null);
		TextView textView = (TextView) monthView
				.findViewById(R.id.prency_textview);
		// The label is just the number followed by 月, so 3 gives 3月.
		textView.setText(month + "月");
		return monthView;
	}

	// 初始化选中位置
	private int findDatePosition(String date) {
		// Returns 0 for an empty list or an unmatched date, so the strip falls back to its first
		// item.
		if (dateItems == null || dateItems.size() == 0) {
			return 0;
		}
		int length = dateItems.size();
		for (int i = 0; i < length; i++) {
			PrencyDateItem item = dateItems.get(i);
			// Rebuilds yyyy-MM-dd with zero-padded month and day so it matches selectedDate
			// exactly; month 3 and day 5 give the suffix 03-05. The scan is linear over the whole
			// list.
			String monthStr = item.getMonth() < 10 ? "0" + item.getMonth() + "-"
					: item.getMonth() + "-";
			String dayStr = item.getDay() < 10 ? "0" + item.getDay() : String
					.valueOf(item.getDay());
			String formatDate = item.getYear() + "-" + monthStr + dayStr;
			if (formatDate.equals(date)) {
				return i;
			}
		}
		return 0;
	}

	private boolean saveTemperature() {
		String bodyTemperatureStr = temperatureInput.getText().toString().trim();
		// Blank, 0 and 0.0 count as no entry; other zero spellings such as 00 go on to the range
		// check.
		if (bodyTemperatureStr == null || bodyTemperatureStr.equals("")
				|| bodyTemperatureStr.equals("0")
				|| bodyTemperatureStr.equals("0.0")) {
			ToastUtils.showShort(getApplicationContext(), "请输入体温");
			return false;
		} else {
			try {
				Float temperature = Float.valueOf(bodyTemperatureStr);
				// The accepted range is 34 to 42 inclusive: 36.5 is stored, while 42.1 only shows
				// the error and falls through to return false. The trimmed text, not the parsed
				// float, is what gets stored.
				if (!(34 <= temperature) || !(temperature <= 42)) {
					ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.error_temperature_show));
				} else {
					// 记录日历表里面的内容数据库
					dbService.saveTemperature(bodyTemperatureStr, selectedDate);
					ToastUtils.showShort(getApplicationContext(), "体温添加成功");
					RecordUtil
							.onRecordSaved(this);
					finish();
					return true;
				}
			} catch (NumberFormatException ne) {
				ToastUtils.showShort(getApplicationContext(), "请输入数字");
			}
		}
		return false;
	}

	/**
	 * 判断输入日期不能在当天后面
	 * 
	 * @param datestr
	 * @return
	 */
	private boolean isNotFuture(String datestr) {
		// Starts at the current time; a null, empty or unparsable string keeps that value, which
		// is normally later than the captured today and so gives false.
		Calendar selectDate = Calendar.getInstance();
		if (datestr != null && !"".equals(datestr)) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date dt = formatter.parse(datestr);
				// The parsed date is midnight of that day, so today's date is not after today and
				// passes, while tomorrow's midnight is after it and fails.
				selectDate.setTime(dt);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return !selectDate.after(today);
	}

	// 加载体温内容
	private void loadTemperature(String currentDate) {
		try {
			// Future days clear and disable the input; otherwise the stored value is shown with
			// the cursor placed at its end.
			if (isNotFuture(currentDate)) {
				temperatureInput.setEnabled(true);
				calendarInfo = dbService
						.getCalendarInfo(currentDate);
				temperatureInput.setText(calendarInfo.getTemperature());
				int length = temperatureInput.getText().toString().trim()
						.length();
				temperatureInput.setSelection(length);
			} else {
				ToastUtils.showShort(getApplicationContext(), "今天之后的日期不能添体温");
				temperatureInput.setText("");
				temperatureInput.setEnabled(false);
			}

		} catch (Exception e) {
			// Any failure in the lookup is only logged and leaves the input as it was.
			Log.e("RecordTempertureActivity-updateView-error", e + "");

		}
	}

	/**
	 * 监听体温录入
	 */
	private TextWatcher temperatureWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String temper = temperatureInput.getText().toString();
				// Text that is not a number, such as empty text or a lone dot, throws here and the
				// empty catch ignores it.
				float temperValue = Float.valueOf(temper);
				// Single characters are never checked, so typing can start with 3 or 4. From two
				// characters on, an out-of-range value loses its last character: typing 3 then 3
				// gives 33, which is below 34, so it is cut back to 3.
				if (temper.length() >= 2) {
					if (temperValue < 34 || temperValue > 42) {
						String deleteStr = temper.substring(0,
								temper.length() - 1);
						// setText fires this watcher again; the shorter text is then kept if it is
						// one character long or within range.
						temperatureInput.setText(deleteStr);
						Editable etable = temperatureInput.getText();
						Selection.setSelection(etable, etable.toString()
								.length());
						ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.error_temperature_show));
					}
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * gallery日期改变监听
	 */
	OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			selectedPosition = position;
			// dateItems and the adapter are built from the same list, so position indexes it
			// directly.
			PrencyDateItem item = dateItems.get(position);
			int month = item.getMonth();
			String monthStr = item.getMonth() < 10 ? "0" + item.getMonth() : String.valueOf(item.getMonth());
			String dayStr = item.getDay() < 10 ? "0" + item.getDay() : String.valueOf(item.getDay());
			selectedDate = item.getYear() + "-" + monthStr + "-" + dayStr;
			loadTemperature(selectedDate);
			adapter.setSelectedPosition(selectedPosition);
			adapter.notifyDataSetChanged();
			// The label is rebuilt only when the month changes, with the old month passed as pos.
			if (month != currentMonth) {
				showMonthView(currentMonth, month);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int[] local = new int[2];
		gallery.getLocationOnScreen(local);
		// The strip's band is widened to start 50 pixels above the gallery's top and end 50 pixels
		// below its bottom.
		int y = local[1] - 50;
		int yheight = y + gallery.getHeight() + 100;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {

			upRawX = ev.getRawX();
			upRawY = ev.getRawY();
			// A touch that starts and ends inside the band goes on to the gallery so it can
			// scroll.
			if ((downY > y && downY < yheight)
					&& (upRawY > y && upRawY < yheight)) {
				return super.dispatchTouchEvent(ev);
			}
			// A rightward move of over 150 pixels whose end lies 0 to 99 pixels above the start,
			// or (next check) 1 to 99 below it, closes the screen with a slide-out. For example,
			// down at (100, 600) and up at (300, 560) moves 200 across and 40 up, so the screen
			// finishes.
			if ((upRawX - downX > 150) && (downY - upRawY < 100)
					&& (downY - upRawY >= 0)) {
				this.finish();
				overridePendingTransition(R.anim.notchange, R.anim.push_right_out);
				return true;
			}

			if ((upRawX - downX > 150) && (upRawY - downY < 100)
					&& (upRawY - downY > 0)) {
				this.finish();
				overridePendingTransition(R.anim.notchange, R.anim.push_right_out);
				return true;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

}
