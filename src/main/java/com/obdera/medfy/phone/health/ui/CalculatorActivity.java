/*
 * Lets the user pick a cycle length and the start of the last period, shows the computed due date
 * and current pregnancy progress, and on a second press saves the result and moves the app into
 * pregnancy mode. The saved cycle length and last-period date come from MedfyPreferences, falling
 * back to the stored UserInfo, and each change made here is written back to the preferences. A
 * picked value arrives in onActivityResult, which hides the result panel so the user must
 * calculate again. The intent extra "mode" decides what the final button does: 1 only closes, 2
 * adds an extra pregnancy record, and anything else sets up the pregnancy reminder.
 */
package com.obdera.medfy.phone.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.entity.CalendarInfo;
import com.obdera.medfy.phone.faq.entity.Pregnancy;
import com.obdera.medfy.phone.faq.entity.UserInfo;
import com.obdera.medfy.phone.faq.ui.AppBaseActivity;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.health.handler.BackButtonListener;
import com.obdera.medfy.phone.health.service.CalendarDbService;
import com.obdera.medfy.phone.health.service.HealthDBService;
import com.obdera.medfy.phone.health.service.SettingDbService;
import com.obdera.medfy.phone.utils.DateUtils;
import com.obdera.medfy.phone.utils.DateUtils2;
import com.obdera.medfy.phone.utils.PregnancyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 预产期计算器
 */
public class CalculatorActivity extends AppBaseActivity {
	/**
	 * Cycle length in days; 0 means no value was stored, and then the label shows the 28-day
	 * default.
	 */
	private int periodDays;
	private TextView periodDaysView;
	private TextView periodStartView;
	private String lastMenstruationDate;
	private LinearLayout pregnancyCalcLayout;
	private TextView dueDateView;
	private TextView nowDateView;
	private Button calculateButton;
	private RelativeLayout periodLayout, periodStartLayout;
	BackButtonListener periodClickHandler;
	/**
	 * Intent extra "mode", -1 when absent; the values 1 and 2 select special flows in
	 * updateCalcButton, saveAndFinish and the back handling.
	 */
	private int mode;
	private TextView titleView;
	private Button backButton;
	private ArrayList<String> dateList;
	private SettingDbService settingDbService;
	private UserInfo userInfo;
	private CalendarDbService calendarDbService;
	private Button calcActionButton;
	private String todayDate;
	/**
	 * Built at field initialization, before onCreate runs, so initData can read UserInfo from it.
	 */
	private HealthDBService healthDbService = new HealthDBService(this);
	private String pregnancyDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate because it reads periodDaysView and calendarDbService, which
		// initViews and initData must already have set.
		initPeriodFields();
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_calculator_main_layout);

	}

	@SuppressWarnings("unchecked")
	private void initPeriodFields() {
		pregnancyDate = getIntent().getStringExtra("pregnancyDate");
		dateList = getIntent().getStringArrayListExtra("list");

		// Only the label falls back to 28; periodDays itself stays 0 until a value is picked.
		periodDaysView.setText(periodDays > 0 ? periodDays + "天" : "28天");

		List<CalendarInfo> arrayList = calendarDbService.getMenstruationDates();
		// The stored menstruation dates are scanned only when there are at least two. The first
		// date that DateUtils.isContinuousBefore accepts replaces whatever last-period date
		// initData loaded; if none is accepted, the loaded value stays.
		if (arrayList.size() > 1) {// 如果只有一个日期就不再判断了
			for (int i = 0; i < arrayList.size(); i++) {
				if (DateUtils.isContinuousBefore(arrayList.get(i).getDate(),
						calendarDbService)) {
					lastMenstruationDate = arrayList.get(i).getDate();
					break;
				}
			}
		}
		// With no known last period, today's date is shown so that validateInput has a value to
		// check.
		if (StringUtils.isEmpty(lastMenstruationDate)) {
			periodStartView.setText(todayDate);
		} else {
			periodStartView.setText(lastMenstruationDate);
		}
	}

	@Override
	protected void initData() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The same yyyy-MM-dd form is used for the period-start label and for parsing in
		// saveAndFinish.
		todayDate = dateFormat.format(date);
		calendarDbService = new CalendarDbService(this);
		settingDbService = new SettingDbService(this);
		userInfo = healthDbService.getUserInfo();
		periodClickHandler = new BackButtonListener();
		periodClickHandler.setActivity(this);
		mode = getIntent().getIntExtra("mode", -1);
		periodDays = MedfyPreferences.getInstance().getHerMenstruationPeriod();
		lastMenstruationDate = MedfyPreferences.getInstance()
				.getHerLatestMenstruation();

		// Preferences win. UserInfo is consulted only when the preference is empty, and the value
		// found is copied into the preferences.
		if (!StringUtils.isNotEmpty(lastMenstruationDate)
				&& StringUtils.isNotEmpty(userInfo.getLatestmenstruation())) {
			lastMenstruationDate = userInfo.getLatestmenstruation();
			MedfyPreferences.getInstance().setLatestMenstruation(
					lastMenstruationDate);
		}

		// Same fallback for the cycle length, where 0 on either side means unset.
		if (periodDays == 0 && userInfo.getMenstruationperiod() != 0) {
			periodDays = userInfo.getMenstruationperiod();
			MedfyPreferences.getInstance().setHerMenstruationPeriod(periodDays);
		}

	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.titleTextView);
		titleView.setText(R.string.date_calcutor_title);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		periodDaysView = (TextView) findViewById(R.id.period_tv);
		periodStartView = (TextView) findViewById(R.id.periodstart_tv);
		pregnancyCalcLayout = (LinearLayout) findViewById(R.id.prency_caluctror_layout);
		dueDateView = (TextView) findViewById(R.id.duedate_tv);
		nowDateView = (TextView) findViewById(R.id.nowdate_tv);
		calculateButton = (Button) findViewById(R.id.calBtn);
	}

	@Override
	protected void initListeners() {
		periodLayout = (RelativeLayout) findViewById(R.id.cal_period_layout);
		periodLayout.setVisibility(View.VISIBLE);
		// Both rows share periodClickHandler, which initData must have created before this runs.
		periodLayout.setOnClickListener(periodClickHandler);
		periodStartLayout = (RelativeLayout) findViewById(R.id.cal_periodstart_layout);
		periodStartLayout.setVisibility(View.VISIBLE);
		periodStartLayout.setOnClickListener(periodClickHandler);
		calculateButton.setOnClickListener(this);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 carries a chosen last-period date under "selectDate" and code 2 a cycle
		// length under "selectDayCount"; other codes change nothing.
		if (resultCode == 1) {
			lastMenstruationDate = data.getStringExtra("selectDate");
			if (StringUtils.isNotEmpty(lastMenstruationDate)) {
				periodStartView.setText(lastMenstruationDate); // 更新界面
				MedfyPreferences.getInstance().setHerLatestMenstruation(
						lastMenstruationDate);
				// The chosen date is passed as both date arguments, matching the call in
				// updateCalcButton.
				PregnancyUtils pregnatUtils = new PregnancyUtils();
				// 更新界面上计算出来的结果
				pregnatUtils.updatePregnancyViews(lastMenstruationDate,
						lastMenstruationDate, dueDateView, nowDateView, this);
			}
			// Whatever was picked, the old result panel is hidden and the button returns to its
			// start label, so the next press goes through validateInput again instead of saving a
			// stale due date.
			pregnancyCalcLayout.setVisibility(View.GONE);
			calculateButton.setVisibility(View.VISIBLE);
			calculateButton.setText("开始计算");
		} else if (resultCode == 2) {
			String days = data.getStringExtra("selectDayCount");
			if (StringUtils.isNotEmpty(days)) {
				// Integer.parseInt throws on a non-numeric string; a value such as "30" sets the
				// label to 30天 and stores 30.
				int peroidDays = Integer.parseInt(days);
				periodDaysView.setText(peroidDays + "天");
				periodDays = peroidDays;
				MedfyPreferences.getInstance().setHerMenstruationPeriod(
						peroidDays);

			}
			pregnancyCalcLayout.setVisibility(View.GONE);
			calculateButton.setVisibility(View.VISIBLE);
			calculateButton.setText("开始计算");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backButton:
			// In mode 1 the back button does nothing here.
			if (mode != 1) {
				finish();
			}
			break;
		case R.id.calBtn:

			// The button works in two steps. While the result panel is hidden, a press validates
			// and calculates; once the panel is visible, the same press saves and then broadcasts
			// a calendar refresh.
			if (pregnancyCalcLayout.getVisibility() == View.VISIBLE) {
				saveAndFinish();
				Intent intent = new Intent("com.obdera.med.safe.refreshCalendar");
				activity.sendBroadcast(intent);
			} else {
				validateInput();
			}

			break;
		default:
			break;
		}
	}

	private void validateInput() {

		// The label is what gets validated, so a date picked elsewhere or the today fallback
		// counts as the input.
		lastMenstruationDate = periodStartView.getText().toString();

		// "请选择" is treated as the placeholder meaning nothing was selected.
		if (!StringUtils.isNotEmpty(lastMenstruationDate)
				|| lastMenstruationDate.equals("请选择")) {
			new ToastView().toast(this, R.drawable.nvren_pop_alert_btn,
					"请选择周期和最近一次月经时间");
		} else {
			updateCalcButton();
		}
	}

	private void saveAndFinish() {

		// Saved values are read from preferences, not from the screen; the local pregnancyDate
		// hides the field of the same name.
		String latestMenstruation = MedfyPreferences.getInstance()
				.getHerLatestMenstruation();
		String pregnancyDate = MedfyPreferences.getInstance().getHerPrencyDate();
		int size;
		if (mode == 1) {
			// 阿姨模式
			finish();
		} else if (mode == 2) {
			// 添加孕期
			boolean isConflict = true;
			List<Pregnancy> pregnancies = calendarDbService.getPregnancies();
			size = pregnancies.size();
			String str = "";
			// Stored pregnancy dates may be written with 年, 月 and 日. Those markers are turned into
			// dashes so the date parses with the same pattern, and a null date becomes an empty
			// string.
			long pregnancyTime = DateUtils2.parseTime(pregnancyDate, "yyyy-MM-dd");
			for (int i = 0; i < size; i++) {
				String existingDate = "";
				if (calendarDbService.getPregnancies().get(i)
						.getPregnancyDate() != null) {
					str = calendarDbService.getPregnancies().get(i)
							.getPregnancyDate();
					existingDate = str.replace("年", "-").replace("月", "-")
							.replace("日", "");
				} else {
					existingDate = "";
				}
				long existingTime = DateUtils2.parseTime(existingDate, "yyyy-MM-dd");
				long t = pregnancyTime - existingTime;
				// The millisecond difference is divided by one day. For example, a gap of 120 days
				// gives T = 120, which lies inside ±300, so isConflict becomes false. It stays
				// true only when every stored date is 300 or more days away, or when none exist.
				long T = t / (long) (1000 * 60 * 60 * 24);

				if (T < 300 && T > -300 && T < 300 && T > -300) {
					isConflict = false;

				}
			}
			// str holds the last non-null stored date seen in the loop, or an empty string.
			savePregnancyRecord(isConflict, pregnancyDate, latestMenstruation,
					str);

			MedfyPreferences.getInstance().setMyMode(2);
		} else {
			MedfyPreferences.getInstance().setMyMode(2);
			settingDbService.updatePregnancyInfo(pregnancyDate,
					latestMenstruation);
			// The reminder screen opens with today's date unless its static isResumed flag says it
			// is already showing.
			if (!PrencyRemindActivity.isResumed) {
				Intent intent = new Intent(this, PrencyRemindActivity.class);
				Date date = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String currentDate = formatter.format(date);
				Bundle bundle = new Bundle();
				bundle.putString("currentDate", currentDate);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			finish();
		}
	}

	/**
	 * Stores the pregnancy and last-period dates through settingDbService, shows the 已添加 toast and
	 * closes, for either value of isConflict.
	 */
	private void savePregnancyRecord(boolean isConflict, String pregnencyDate,
			String latestMenstrutionDate, String d) {
		if (isConflict) {
			settingDbService.updatePregnancyInfo(pregnencyDate,
					latestMenstrutionDate);
			new ToastView().toast(this, R.drawable.nvren_pop_prompt_btn,
					"已添加");
			finish();
		} else {
			settingDbService.updatePregnancyInfo(pregnencyDate,
					latestMenstrutionDate);
			new ToastView().toast(this, R.drawable.nvren_pop_prompt_btn,
					"已添加");
			finish();
		}
	}

	private void updateCalcButton() {
		calcActionButton = (Button) findViewById(R.id.calBtn);
		// Showing the panel is what switches onClick to its save step.
		pregnancyCalcLayout.setVisibility(View.VISIBLE);
		String startDate = periodStartView.getText().toString();
		PregnancyUtils prency = new PregnancyUtils();
		// PregnancyUtils fills dueDateView and nowDateView from the start date.
		prency.updatePregnancyViews(startDate, startDate, dueDateView,
				nowDateView, this);

		if (mode == 1) {// 新阿姨模式输出
			MedfyPreferences.getInstance().setMyMode(2);
			calcActionButton.setText("设置完成 进入首页");
		} else if (mode == 2) {// 添加孕期模式
			calcActionButton.setText("添加此孕期");
		} else {
			// Outside modes 1 and 2, a stored mode of 1 hides the button, so nothing can be saved
			// from this screen; any other stored mode offers the reminder.
			int s = MedfyPreferences.getInstance().getMyMode();
			if (s == 1) {
				calcActionButton.setVisibility(View.GONE);
			} else {
				calcActionButton.setText("使用孕期提醒");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes only outside mode 1, and the event is then passed to the superclass in
			// every case.
			if (mode != 1) {
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
