/*
 * Shows a daily weight-loss plan for one chosen day, picked according to where that day falls in
 * the user's menstrual cycle. The string field selectedDate, kept in yyyy-MM-dd form, is the
 * shared state. The arrow buttons and the date picker change it and then call reloadSelectedDate,
 * which runs refreshPlan and rewrites the date header. refreshPlan takes the cycle inputs from the
 * user's recorded calendar through loadPeriodInfo, or from BaseInfo defaults when there is no
 * user. It asks PregnancyUtils for the day's cycle status and turns that status into a plan type
 * and a day number. HealthDBService then uses that pair to look up the star rating and the diet,
 * exercise and tip texts.
 */
package com.obdera.medfy.phone.health.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.faq.entity.CalendarInfo;
import com.obdera.medfy.phone.faq.entity.UserInfo;
import com.obdera.medfy.phone.faq.service.AppService;
import com.obdera.medfy.phone.health.entity.BaseInfo;
import com.obdera.medfy.phone.health.entity.RecordIndex;
import com.obdera.medfy.phone.health.entity.WeightPlan;
import com.obdera.medfy.phone.health.service.CalendarDbService;
import com.obdera.medfy.phone.health.service.HealthDBService;
import com.obdera.medfy.phone.utils.DateUtils;
import com.obdera.medfy.phone.utils.DateUtils2;
import com.obdera.medfy.phone.utils.PregnancyUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyweightPlanActivity extends BaseActivity {
    private CalendarInfo calendarInfo;
    private AppService appService;
    private TextView numText = null;
    private TextView dietsContent, sportsContent, promptContent, titleText,todayText;
    private RatingBar ratingBar;
    private ImageView leftButton, rightButton;
    /**
     * lastWeek, currentDate and lastDayNum are the three cycle inputs that every PregnancyUtils
     * call in refreshPlan receives. loadPeriodInfo fills elapsedDays, periodDays and
     * periodStartDate, and refreshPlan copies them into those three inputs.
     */
    private int currentCycleDay, lastWeek, periodDays, elapsedDays, lastDayNum;
    private int startDay;
    private String selectedDate;
    private String currentDate, periodStartDate;
    private SimpleDateFormat dateFormat;
    Date today;
    WeightPlan weightPlan;
    private UserInfo userInfo;
    Button backButton;
    /**
     * The service is built in the field initializer, so it receives this activity before onCreate
     * has run.
     */
    private HealthDBService healthDbService = new HealthDBService(this);
    private ModelApplication modelApplication;
    private CalendarDbService calendarDbService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    protected void initContentView() {
        setContentView(R.layout.nvren_mylostweight_plan);
    }

    @Override
    protected void initData() {
        today = new Date();
        // Every other piece of code here splits selectedDate on "-" into year, month and day, so
        // this pattern must stay yyyy-MM-dd.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        modelApplication = (ModelApplication) getApplicationContext();
        selectedDate = dateFormat.format(today);
        userInfo = healthDbService.getUserInfo();
        modelApplication.setUserInfo(userInfo);
        ratingBar = (RatingBar) findViewById(R.id.plan_rating);
        todayText = (TextView) findViewById(R.id.plan_todaytext);
        dietsContent = (TextView) findViewById(R.id.diets_content);
        sportsContent = (TextView) findViewById(R.id.sports_content);
        promptContent = (TextView) findViewById(R.id.prompt_content);
        calendarDbService = new CalendarDbService(this);
        appService = new AppService(this);
        refreshPlan();

    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText("每日减肥计划");
        backButton = (Button) this.findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        numText = (TextView) findViewById(R.id.plan_numtextview);
        leftButton = (ImageView) findViewById(R.id.plan_leftBtn);
        rightButton = (ImageView) findViewById(R.id.plan_rightBtn);

        // The header is rebuilt from the three dash-separated parts of selectedDate, followed by
        // 年, 月 and 日.
        numText.setText(selectedDate.split("-")[0] + "年" + selectedDate.split("-")[1] + "月" + selectedDate.split("-")[2] + "日");
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        numText.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.plan_leftBtn:
                // This local Calendar hides the field named today. If parsing fails it keeps the
                // current time, so the one-day step is then taken from now rather than from
                // selectedDate.
                Calendar today = Calendar.getInstance();
                try {
                    today.setTime(dateFormat.parse(selectedDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // 当前日期减一天
                today.add(Calendar.DAY_OF_MONTH, -1);
                Date yesterday = today.getTime();
                selectedDate = dateFormat.format(yesterday);
                reloadSelectedDate();
                break;
            case R.id.plan_numtextview:
                int year = 0, month = 0, day = 1;
                if (selectedDate.contains("-")) {
                    year = Integer.parseInt(selectedDate.split("-")[0]);// 年
                    month = Integer.parseInt(selectedDate.split("-")[1]);// 月
                    day = Integer.parseInt(selectedDate.split("-")[2]);// 日

                }

                // DatePickerDialog counts months from zero, so the stored month 1 to 12 is lowered
                // by one here. onDateSet raises it again.
                new DatePickerDialog(this, dateSetListener, year, month - 1, day).show();
                break;
            case R.id.plan_rightBtn:
                Calendar calendar = Calendar.getInstance();
                try {
                    calendar.setTime(dateFormat.parse(selectedDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // 当前日期加一天
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                Date nextDay = calendar.getTime();

                selectedDate = dateFormat.format(nextDay);
                reloadSelectedDate();
                break;
        }
    }

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Choosing the date that is already selected does nothing. Any other date is stored
            // zero-padded; for example, monthOfYear 0 and dayOfMonth 5 become the month and day
            // text "-01-05".
            if (year == Integer.parseInt(selectedDate.split("-")[0])
                    && monthOfYear + 1 == Integer.parseInt(selectedDate.split("-")[1])
                    && dayOfMonth == Integer.parseInt(selectedDate.split("-")[2])) {

            } else {

                selectedDate = year + "-" + PregnancyUtils.padTwoDigits(monthOfYear + 1) + "-"
                        + PregnancyUtils.padTwoDigits(dayOfMonth);
                reloadSelectedDate();
            }

        }

    };

    /**
     * Recomputes the plan and the header for the current selectedDate. The plan is only refreshed
     * when selectedDate is non-empty.
     */
    public void reloadSelectedDate() {

        if (selectedDate != null && !"".equals(selectedDate)) {
            refreshPlan();
            numText.setText(selectedDate.split("-")[0] + "年" + selectedDate.split("-")[1] + "月"
                    + selectedDate.split("-")[2] + "日");
        }

        calendarInfo = new CalendarInfo();
        Calendar calendar = Calendar.getInstance();
        try {
            if (selectedDate != null && !"".equals(selectedDate)) {
                calendar.setTime(dateFormat.parse(selectedDate));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Works out a plan type and a day number for selectedDate, then fills the title, the rating
     * bar and the three plan texts from the database. Any exception inside either try block is
     * only printed, and the views keep their earlier content.
     */
    public void refreshPlan() {

        modelApplication = (ModelApplication) getApplicationContext();
        // 获取用户信息
        userInfo = appService.getUserInfo();
        // With no stored user, the cycle inputs come from the BaseInfo defaults instead of the
        // calendar records.
        if (null == userInfo) {
            // 用户信息为空时使用默认的周期信息
            lastWeek = BaseInfo.getLastjqweek();
            currentDate = BaseInfo.getCurrdate();
            lastDayNum = BaseInfo.getLastjqdaynum();
        } else {

            // loadPeriodInfo writes into fields, so the three assignments after it must run only
            // after it returns.
            loadPeriodInfo(calendarDbService);// 获取基本的周期信息
            lastWeek = elapsedDays;
            lastDayNum = periodDays;
            currentDate = periodStartDate;
        }

        modelApplication.setUserInfo(userInfo);

        try {
            // diffbetow2day is the number of days from the cycle start to selectedDate. A
            // difference of 0 sets the cycle day to lastWeek. A smaller difference counts down:
            // with lastWeek 28 and a difference of 10, currentCycleDay becomes 18. A difference of
            // lastWeek or more leaves currentCycleDay at its previous value.
            int diffbetow2day = PregnancyUtils.daysBetweenDates(selectedDate,
                    PregnancyUtils.getCycleStartDate(selectedDate, lastWeek, currentDate));// 当前日期和周期第一天比较
            if (diffbetow2day == 0) {
                currentCycleDay = lastWeek;
            } else if (diffbetow2day < lastWeek) {
                currentCycleDay = lastWeek - diffbetow2day;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 周期天数减14为startDay
        startDay = currentCycleDay - 14;
        // A non-positive result wraps into the previous cycle. With a cycle day of 10 and lastWeek
        // 28, 10 - 14 = -4, and then 28 + (-4) = 24.
        if (startDay <= 0) {
            startDay = lastWeek + startDay;
        }

        try {

            String status = PregnancyUtils.getCycleStatus(selectedDate, lastWeek, currentDate,
                    lastDayNum);

            // countDays is the day number within the current status. It becomes the day key of the
            // plan lookup unless one of the ovulation branches below replaces it.
            int countDays = PregnancyUtils.countDaysSinceStatusChange(selectedDate, lastWeek,
                    currentDate, lastDayNum);

            int type = 0;
            // The status codes "0" to "3" map to plan types 0, 1, 2 and 4. Type 4 is folded into
            // type 1 further down.
            if (status.equals("0")) {
                status = "月经期";
                type = 0;
            } else if (status.equals("1")) {
                status = "排卵期";
                type = 1;
            } else if (status.equals("2")) {
                status = "安全期";
                type = 2;
            } else if (status.equals("3")) {
                status = "排卵日";
                type = 4;
            }
            // The safe period is split into two plan types by comparing selectedDate with the
            // ovulation date. A comparison result of 0 or more keeps type 2; anything below 0
            // becomes type 3.
            if (type == 2) {
                int cm = DateUtils2.compareWithOvulationDate(selectedDate, this);
                if (cm >= 0) {
                    type = 2; // 休整期
                } else {
                    type = 3; // 准排期
                }
            }

            String befourtv = "第" + countDays + "天";
            // 排卵期时先向前查找排卵日，计算排卵日后的第几天并加6；找不到再向后查找排卵日前的天数
            if (type == 1) {
                // 获取当前时间
                long currentTime = DateUtils2.parseTime(selectedDate, "yyyy-MM-dd");
                boolean f = false;
                int i = 0;
                // 循环十次
                for (i = 0; i < 10; i++) {
                    // 当前日期减一天
                    currentTime = currentTime - 24 * 60 * 60 * 1000;
                    String formatTime = DateUtils2.formatMillis(currentTime, "yyyy-MM-dd");
                    if (PregnancyUtils.getCycleStatus(formatTime, lastWeek, currentDate,
                            lastDayNum).equals("3")) {
                        befourtv = "后" + (i + 1) + "天";
                        status = "排卵日";
                        // 天数为排卵日后的天数加6
                        countDays = (i + 1) + 6;
                        f = true;
                        break;
                    }
                }
                // Only when no ovulation day lies in the 10 previous days does the scan look
                // forward. An ovulation day 3 days ahead gives 6 - 3 = 3. An ovulation day 6 or
                // more days ahead is floored to 1.
                if (!f) {
                    // 获取当前时间
                    long forwardTime = DateUtils2.parseTime(selectedDate, "yyyy-MM-dd");
                    // 循环十次
                    for (i = 0; i < 10; i++) {
                        // 当前时间加一天
                        forwardTime = forwardTime + 24 * 60 * 60 * 1000;
                        String formatTime = DateUtils2
                                .formatMillis(forwardTime, "yyyy-MM-dd");

                        if (PregnancyUtils.getCycleStatus(formatTime, lastWeek, currentDate,
                                lastDayNum).equals("3")) {
                            befourtv = "前" + (i + 1) + "天";
                            status = "排卵日";
                            countDays = (6 - (i + 1)) > 0 ? (6 - (i + 1)) : 1;
                            break;
                        }
                    }
                }

            } else if (type == 4) {
                countDays = 6;
                befourtv = "";
                status = "排卵日";
                // 排卵日按排卵期的计划查询
                type = 1;
            }
            if (StringUtils.isNotEmpty(befourtv)) {
                SpannableString spannableString = new SpannableString(befourtv);
                spannableString.setSpan(new AbsoluteSizeSpan(20, true), 1, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            RecordIndex recordIndex = new RecordIndex();
            todayText.setText(status + befourtv + "减肥计划");

            // Both lookups use the same type and countDays pair, so the rating and the plan texts
            // always describe the same plan day.
            recordIndex = healthDbService.getRecordIndex(String.valueOf(type),
                    String.valueOf(countDays));

            weightPlan = new WeightPlan();
            weightPlan = healthDbService.getWeightPlan(type, countDays);
            // The number of stars is the rating rounded up. For example, "3" gives 3 stars, while
            // "3.5" gives 4 stars, with the 0.5 step letting the last star show half-filled.
            if (!recordIndex.getLostwgrating().contains(".5")) {
                int countNums = Integer.parseInt((recordIndex.getLostwgrating()));
                ratingBar.setNumStars(countNums);
            } else {
                // 带有0.5的数字
                float countNums = Float.valueOf(recordIndex.getLostwgrating());
                // 取不带0.5的整数部分
                int intcount = (int) countNums;
                ratingBar.setNumStars(intcount + 1);
            }
            ratingBar.setStepSize(0.5f);

            dietsContent.setText(weightPlan.getDiets() + "");
            sportsContent.setText(weightPlan.getSports() + "");
            promptContent.setText(weightPlan.getPrompts() + "");
            ratingBar.setRating(Float.valueOf(recordIndex.getLostwgrating()));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the start date of the most recent recorded period and the day that period ended. From
     * these it derives elapsedDays and periodDays; the end date is only searched for when both
     * date lists hold more than one entry.
     */
    private void loadPeriodInfo(CalendarDbService calendarDbService) {

        String menstruationDate = "";
        List<CalendarInfo> menstruations = calendarDbService.getMenstruationDates();
        List<CalendarInfo> menstruationsEnd = calendarDbService.getMenstruationEndDates();
        // 先找到周期开始日期，再找出经期结束日期
        if (menstruations.size() > 1 && menstruationsEnd.size() > 1) {

            try {
                // Takes the first menstruation date, checking up to the first 90 entries in list
                // order, for which isContinuousBefore holds. That date becomes periodStartDate.
                for (int i = 0; i < 90; i++) {
                    if (DateUtils.isContinuousBefore(menstruations.get(i).getDate(),
                            calendarDbService)) {
                        periodStartDate = menstruations.get(i).getDate();

                        break;
                    } else {
                        continue;
                    }
                }
                // Looks at the 10 days starting from periodStartDate for one whose menstruation
                // flag is 2 or 3 and for which isContinuousAfter holds. That day is taken as the
                // period end.
                for (int i = 0; i < 10; i++) {
                    String date = DateUtils.addDays(periodStartDate, i);

                    if ((calendarDbService.getCalendarInfo(date).getMenstruation() == 2 || calendarDbService
                            .getCalendarInfo(date).getMenstruation() == 3)
                            && DateUtils.isContinuousAfter(date, calendarDbService)) {
                        menstruationDate = date;
                        break;
                    } else {
                        continue;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // elapsedDays is the day count between the stored forecast period date and
        // periodStartDate.
        elapsedDays = (int) DateUtils.daysBetween(MedfyPreferences.getInstance()
                .getForecastMenstration(), periodStartDate);
        if (StringUtils.isNotEmpty(menstruationDate)) {
            // The period length counts both ends: an end day 4 days after the start gives 5.
            // Without an end day, the stored forecast length is used if one is saved; otherwise
            // periodDays keeps its previous value.
            periodDays = (int) DateUtils.daysBetween(menstruationDate, periodStartDate) + 1;
        } else {

            if (StringUtils.isNotEmpty(MedfyPreferences.getInstance().getForecastMenstrationNum())) {
                periodDays = Integer.valueOf(MedfyPreferences.getInstance()
                        .getForecastMenstrationNum());

            }
        }

    }

}
