/*
 * Shows a swipeable month grid for picking a date, and with code 11 also lets the user delete an
 * existing due date. The grid is rebuilt on each month change. monthOffset and yearOffset, applied
 * to a base day, go into a new CalendarAdapter, setupGrid wraps it in a new GridView whose
 * DatePickClickListener handles taps, and the ViewFlipper swaps the new grid in for the old one.
 * The base day is today, except that with code 11 refreshCalendar replaces it with the due date
 * passed as "pregnancyDate". Deleting a due date may move the stored app mode back to 1 or 0.
 */
package com.obdera.medfy.phone.health.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.entity.UserInfo;
import com.obdera.medfy.phone.faq.service.AppService;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.health.adapter.CalendarAdapter;
import com.obdera.medfy.phone.health.entity.BaseInfo;
import com.obdera.medfy.phone.health.handler.DatePickClickListener;
import com.obdera.medfy.phone.health.handler.SelectionListener;
import com.obdera.medfy.phone.health.service.CalendarDbService;
import com.obdera.medfy.phone.health.view.MyDatePickerDialog;
import com.obdera.medfy.phone.health.view.MyScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日历类
 *
 */
@SuppressLint("ResourceAsColor")
public class CalendarSelectActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener,
		SelectionListener {

	private ViewFlipper flipper;
	private Button backButton;// 返回
	private ImageView leftArrow;// 上一月
	private ImageView rightArrow;// 下一月

	private TextView headerView;// 头部

	private CalendarAdapter calendarAdapter;

	private GestureDetector gestureDetector;

	/**
	 * Months away from the base month; the value can pass 12 or go negative, and the adapter
	 * receives it unchanged together with yearOffset.
	 */
	private int monthOffset = 0;// 每次跳后，记录月数差
	private int yearOffset = 0;// 每次跳后，记录年数差
	/**
	 * The base date fields hold a 1-based month parsed from text, which onDateSet relies on when
	 * it adds 1 to the picker's 0-based month.
	 */
	private int baseYear = 0; // 当前年
	private int baseMonth = 0; // 当前月
	private int baseDay = 0;
	private GridView calendarGrid;
	private MyScrollView scrollView;
	private ToastView toastView;
	private String todayDate; // 今天的日期
	private CalendarDbService calendarDbService;
	private int versionCode;// 当前程序版本号
	/**
	 * Extra "code": 8, 9 and 11 pick different titles, and 11 also turns on due-date editing and
	 * deletion.
	 */
	private int code = -1; // 区分哪个标记到日历到本日历界面的
	private int flag = -1;
	/**
	 * Due date passed in as "pregnancyDate", in the 年/月/日 text form that refreshCalendar converts.
	 */
	private String originalDate;
	private TextView pregnancyHintView;

	private Button confirmButton;
	private int first = -1;
	private int sourceWhere;
	private int modifyCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, since it needs code, the confirm button and the flipper,
		// which initFromIntent and initViews set.
		setupModeView();
	}

	private void setupModeView() {
		// Code 11 swaps the hint text for the 删除该预产期 (delete this due date) button.
		if (code == 11) {
			// 页面模式为 ：调整预产期提醒日期
			pregnancyHintView.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setText("删除该预产期");
		}
		refreshCalendar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (toastView != null) {
			// Cancels any toast from this screen's ToastView so it does not outlive the activity.
			toastView.cancle();
		}
	}

	@Override
	protected void onRestart() {
		// Rebuilds the grid from the current offsets when the user returns to this screen.
		refreshCalendar();
		super.onRestart();
	}

	public void refreshCalendar() {
		// Clearing first keeps exactly one grid in the flipper once the new one is added at index
		// 0.
		flipper.removeAllViews();
		if (code == 11) {
			// Text such as "yyyy年M月d日" becomes "yyyy-M-d", and its three dash-separated parts
			// become the base year, month and day. The offsets are not reset, so they still apply
			// relative to the new base.
			String date = originalDate.replace("年", "-").replace("月", "-")
					.replace("日", "");
			baseYear = Integer.parseInt(date.split("-")[0]);
			baseMonth = Integer.parseInt(date.split("-")[1]);
			baseDay = Integer.parseInt(date.split("-")[2]);
			calendarAdapter = new CalendarAdapter(CalendarSelectActivity.this,
					getResources(), monthOffset, yearOffset, baseYear,
					baseMonth, baseDay, -1, code);
		} else {
			calendarAdapter = new CalendarAdapter(CalendarSelectActivity.this,
					getResources(), monthOffset, yearOffset, baseYear,
					baseMonth, baseDay, -1, code);
		}
		// The adapter must exist before setupGrid, because the grid's click listener is bound to
		// whichever adapter is current at that moment.
		setupGrid();
		calendarGrid.setAdapter(calendarAdapter);
		flipper.addView(calendarGrid, 0);
		updateHeader(headerView);
	}

	public void initFromIntent() {
		calendarDbService = new CalendarDbService(this);
		gestureDetector = new GestureDetector(this);
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		todayDate = dateFormat.format(date);
		// Splitting today's yyyy-MM-dd on "-" gives the default base year, 1-based month and day.
		baseYear = Integer.parseInt(todayDate.split("-")[0]);
		baseMonth = Integer.parseInt(todayDate.split("-")[1]);
		baseDay = Integer.parseInt(todayDate.split("-")[2]);
		// Falls back to 1 if the package lookup fails; the stored first-calendar value is only
		// ever raised to the running version code.
		versionCode = 1;
		try {
			// 获取软件版本号
			versionCode = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		if (versionCode > MedfyPreferences.getInstance().getFirstCalendar()) {
			MedfyPreferences.getInstance().setFirstCalendar(versionCode);
		}
		toastView = new ToastView();
		// 区分哪个标记到日历到本日历界面的
		code = getIntent().getIntExtra("code", -1);
		// The extra key is spelled "falg", so a caller must use that exact key.
		flag = getIntent().getIntExtra("falg", -1);
		sourceWhere = getIntent().getIntExtra("where", -1);
		first = getIntent().getIntExtra("first", -1);
		originalDate = getIntent().getStringExtra("pregnancyDate");
		modifyCode = getIntent().getIntExtra("modifyCode", 0);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean rightGesture = false;// 右滑
		boolean leftGesture = false; // 左滑
		// Swipe thresholds differ by direction. Moving left by more than 20 px shows the next
		// month, while moving right needs more than 120 px for the previous one. A fling from
		// x=300 to x=250 gives 50 > 20, so the next month shows; one from x=100 to x=200 gives
		// -100, which is not below -120, so false is returned and nothing changes.
		if (e1.getX() - e2.getX() > 20) {// 左滑
			leftGesture = true;
		} else if (e1.getX() - e2.getX() < -120)// 右滑
		{
			rightGesture = true;
		}
		if (leftGesture) {
			monthOffset++;
			calendarAdapter = new CalendarAdapter(CalendarSelectActivity.this,
					getResources(), monthOffset, yearOffset, baseYear,
					baseMonth, baseDay, -1, code);
			setupGrid();
			calendarGrid.setAdapter(calendarAdapter);
			updateHeader(headerView);
			// The new grid goes in at index 1 beside the current one at 0. After showNext it is
			// displayed, and the old grid at 0 is removed, leaving one child again.
			flipper.addView(calendarGrid, 1);
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.nvren_push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.nvren_push_left_out));
			flipper.showNext();
			flipper.removeViewAt(0);
			return true;
		} else if (rightGesture) {
			monthOffset--;
			calendarAdapter = new CalendarAdapter(CalendarSelectActivity.this,
					getResources(), monthOffset, yearOffset, baseYear,
					baseMonth, baseDay, -1, code);
			setupGrid();
			calendarGrid.setAdapter(calendarAdapter);
			updateHeader(headerView);
			flipper.addView(calendarGrid, 1);
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.nvren_push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.nvren_push_right_out));

			// With the new grid at index 1 and the current one at 0, showPrevious wraps around to
			// index 1, so the new month shows before the old grid is removed.
			flipper.showPrevious();

			flipper.removeViewAt(0);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the grid also feed the gesture detector, so a fling there can change the
		// month too.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void updateHeader(TextView textView) {
		StringBuffer textDate = new StringBuffer();
		// getRemark supplies the number before 年 and getNote the number before 月; onClick uses the
		// same two values as year and month for the date picker.
		textDate.append(calendarAdapter.getRemark()).append("年").append(
				calendarAdapter.getNote()).append("月").append("\t");
		textView.setText(textDate);
	}

	@SuppressLint("ResourceAsColor")
	private void setupGrid() {
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		linearLayoutParams.gravity = Gravity.CENTER;

		// 获得手机分辨率
		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		int dh = currentDisplay.getHeight();
		calendarGrid = new GridView(this);
		// Seven columns, one per weekday. The width is 46, except on an exactly 480×800 display,
		// where it is 60.
		calendarGrid.setNumColumns(7);
		calendarGrid.setVerticalScrollBarEnabled(false);
		calendarGrid.setColumnWidth(46);
		if (dw == 480 && dh == 800) {
			calendarGrid.setColumnWidth(60);
		}

		calendarGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		calendarGrid.setGravity(Gravity.CENTER);

		// The grid takes its own touches, so they are forwarded to the detector; without this,
		// flings over the days would never reach onFling.
		calendarGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return CalendarSelectActivity.this.gestureDetector
						.onTouchEvent(event);
			}
		});

		// Each grid gets a new listener carrying this adapter and the intent extras, so a tap
		// always refers to the month being shown.
		calendarGrid.setOnItemClickListener(new DatePickClickListener(this,
				calendarAdapter, originalDate, code, flag, modifyCode, first));

		calendarGrid.setLayoutParams(linearLayoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			// Every path ends in finish, whatever the values of code or comeid.
			int comeId = -1;
			if (BaseInfo.getComeid() >= 0) {
				comeId = BaseInfo.getComeid();
			}
			if (code == 8 || code == 9 || code == 10 || code == 11) {
				if (flag != 1 && sourceWhere == 1) {

				}
				finish();
			}
			if (code == 0 && comeId == 1) {
			}
			finish();
			break;
		case R.id.left:
			// Arrow navigation rebuilds the grid the same way a fling does, but sets no animations
			// here.
			monthOffset = monthOffset - 1;
			calendarAdapter = new CalendarAdapter(CalendarSelectActivity.this,
					getResources(), monthOffset, yearOffset, baseYear,
					baseMonth, baseDay, -1, code);
			setupGrid();
			calendarGrid.setAdapter(calendarAdapter);
			updateHeader(headerView);
			flipper.addView(calendarGrid, 1);
			flipper.showPrevious();
			flipper.removeViewAt(0);
			break;
		case R.id.right:
			monthOffset = monthOffset + 1;
			calendarAdapter = new CalendarAdapter(CalendarSelectActivity.this,
					getResources(), monthOffset, yearOffset, baseYear,
					baseMonth, baseDay, -1, code);
			setupGrid();
			calendarGrid.setAdapter(calendarAdapter);
			updateHeader(headerView);
			flipper.addView(calendarGrid, 1);
			flipper.showNext();
			flipper.removeViewAt(0);
			break;
		case R.id.toptext:
			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month,
						int dayOfMonth) {
					// DatePicker months are 0-based and the base month is 1-based, hence the +1.
					// For example, a base month of 3 and a picked month index of 6 give
					// monthOffset 7 − 3 = 4, while yearOffset takes the year difference.
					yearOffset = year - baseYear;
					monthOffset = month + 1 - baseMonth;
					refreshCalendar();
				}
			};
			MyDatePickerDialog mDialog = new MyDatePickerDialog(this, listener,
					Integer.valueOf(calendarAdapter.getRemark()),
					Integer.valueOf(calendarAdapter.getNote()) - 1, 1, this);
			mDialog.showDate(mDialog);
			break;
		case R.id.prency_calucator:
			if (code == 11) {
				// 删除预产期提醒
				String prencyDate = "";
				if (calendarDbService.getPregnancies().size() != 0) {
					prencyDate = calendarDbService
							.getPregnancies().get(0).getPregnancyDate();
				}
				calendarDbService.deletePregnancy(originalDate);
				UserInfo userInfo = new AppService(this).loadUserInfo();
				String latestmenstruation = userInfo.getLatestmenstruation();
				String menstruatrionperiod = String.valueOf(userInfo
						.getMenstruationperiod());
				// This local flag hides the field. It is true only when the user info holds a
				// non-zero menstruation count, a last-period date and a non-zero cycle length.
				boolean flag = StringUtils.isNotEmpty(String.valueOf(userInfo
						.getMenstruationnumber()))
						&& !"0".equals(String.valueOf(userInfo
								.getMenstruationnumber()))
						&& StringUtils.isNotEmpty(latestmenstruation)
						&& StringUtils.isNotEmpty(menstruatrionperiod)
						&& !"0".equals(menstruatrionperiod);

				// With no due dates left, mode 1 is restored when that period data exists and mode
				// 0 is set otherwise; both branches clear the stored due date and last-period
				// date.
				if (calendarDbService.getPregnancyDates().size() == 0) {
					if (flag) {
						// 回退到阿姨模式
						MedfyPreferences.getInstance().setPrencyDate("");
						MedfyPreferences.getInstance()
								.setLatestMenstruation("");
						MedfyPreferences.getInstance().setMyMode(1);
						setResult(RESULT_OK);
						finish();
					} else {
						// 设置为默认状态 --非孕非阿姨
						MedfyPreferences.getInstance().setPrencyDate("");
						MedfyPreferences.getInstance()
								.setLatestMenstruation("");
						MedfyPreferences.getInstance().setMyMode(0);
					}
				} else if (prencyDate.equals(originalDate)) {
					if ((calendarDbService.getPregnancyDates().size() != 0)
							&& (calendarDbService.getPregnancyDates().get(0) != null)) {
						MedfyPreferences.getInstance().setMyMode(0);
					}
				}
				// RESULT_OK tells the caller that the deletion path ran.
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_calendarselect);
	}

	@Override
	protected void initData() {
		initFromIntent();
	}

	@Override
	protected void initListeners() {
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		backButton.setOnClickListener(this);
		scrollView = (MyScrollView) findViewById(R.id.myScrollView);
		// The scroll view gets the same detector, so flings over it reach onFling as well.
		scrollView.setGestureDetector(gestureDetector);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void initViews() {
		leftArrow = ((ImageView) findViewById(R.id.left));
		rightArrow = ((ImageView) findViewById(R.id.right));
		flipper = ((ViewFlipper) findViewById(R.id.flipper));
		headerView = (TextView) findViewById(R.id.toptext);
		backButton = ((Button) findViewById(R.id.backButton));
		backButton.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.titleTextView);
		// The title depends on code: 8 means choose the due date, 11 means adjust the due date,
		// and 9 or any other value means the last period's start.
		if (code == 8) {
			title.setText("选择预产日期");
		} else if (code == 9) {
			title.setText("最近一次经期开始时间");
		} else if (code == 11) {
			title.setText("调整预产期日期");
		} else {
			title.setText("最近一次经期开始时间");
		}
		confirmButton = (Button) findViewById(R.id.prency_calucator);
		confirmButton.setOnClickListener(this);
		pregnancyHintView = (TextView) findViewById(R.id.prency_textView);

	}

	@Override
	protected void releaseResources() {

	}

	@Override
	public void onOptionSaved() {

	}

	@Override
	public void onSelected(String content) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int comeId = -1;
			if (BaseInfo.getComeid() >= 0) {
				comeId = BaseInfo.getComeid();
			}
			// Mirrors the back-button branch: the screen closes whatever code is, and the key
			// event still goes to the superclass.
			if (code == 8 || code == 9 || code == 10 || code == 11) {
				if (flag != 1 && sourceWhere == 1) {

				}
				finish();
			}
			if (code == 0 && comeId == 1) {
			}
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
