/*
 * Handles taps on the calendar grid: the tapped cell becomes a date, its day difference from today
 * is computed, and mode decides the check. Modes 8 and 11 accept a due date from today up to 280
 * days ahead. They check it against stored pregnancies for a 300-day gap, then save it through
 * SettingDbService and close the screen. Mode 9 accepts a date from today back to under 280 days
 * ago and returns it as the activity result. Mode 0 only warns about dates outside the range from
 * today to 90 days ahead. An accepted tap marks the cell selected on the shared CalendarAdapter
 * before the activity finishes.
 */
package com.obdera.medfy.phone.health.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.entity.Pregnancy;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.health.adapter.CalendarAdapter;
import com.obdera.medfy.phone.health.service.CalendarDbService;
import com.obdera.medfy.phone.health.service.SettingDbService;
import com.obdera.medfy.phone.utils.CalendarDateUtils;
import com.obdera.medfy.phone.utils.DateUtils2;
import com.obdera.medfy.phone.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 类说明:
 * 日历日期点击监听
 */
public class DatePickClickListener implements android.widget.AdapterView.OnItemClickListener {

    private Context context;
    private CalendarAdapter adapter;
    private int mode = -1;
    private int subMode = -1;
    private ToastView toastView;
    private String userId;
    private Activity activity;
    private SettingDbService settingDb;
    private CalendarDbService calendarDb;
    private int cycleLength;

    public DatePickClickListener(Context context, CalendarAdapter adapter, String userId, int mode, int subMode, int cycleLength, int id) {
        this.context = context;
        this.adapter = adapter;
        this.userId = userId;
        this.mode = mode;
        this.subMode = subMode;
        this.cycleLength = cycleLength;
        this.settingDb = new SettingDbService(this.context);
        this.calendarDb = new CalendarDbService(this.context);
        // The context must be an Activity: the cast fails otherwise, and setResult and finish are
        // called on it.
        activity = (Activity) this.context;
        toastView = new ToastView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter and position are turned into a date string, which the next lines parse as
        // yyyy-MM-dd.
        String date = CalendarDateUtils.getShiftedDate(adapter, position);
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(today);
        long longDate = DateUtils2.parseTime(date, "yyyy-MM-dd");
        String strDate = DateUtils2.formatMillis(longDate, "yyyy年MM月dd日");
        // Subtracts 279 days, which is 24,105,600,000 ms; the L suffix keeps the product in long,
        // since it exceeds the int range.
        String strFutureDate = DateUtils2.formatMillis(longDate - 279L * 24 * 60 * 60 * 1000, "yyyy-MM-dd");
        // The branches below treat a negative value as a date before today.
        double days = TimeUtil.getDaysDifference(time, date, "yyyy-MM-dd");

        // 怀孕
        if (mode == 8 || mode == 11) {
            if (days < 0) {
                toastView.toast((Activity) context, R.drawable.pop_btn_prompt, "预产期只能在今天之后选择！");
                return;
            } else {
                // With no stored pregnancy there is nothing to keep 300 days apart, so the date is
                // saved directly.
                if (calendarDb.getPregnancies().size() == 0) {
                    // A difference of exactly 280 matches neither branch, and the tap does
                    // nothing.
                    if (days < 280) {
                        adapter.setSelectedPosition(position);
                        adapter.notifyDataSetChanged();
                        MedfyPreferences.getInstance().setMyMode(2);
                        this.settingDb.updatePregnancyInfo(strDate, strFutureDate);
                        activity.setResult(Activity.RESULT_OK);
                        toastView.toast((Activity) context, R.drawable.nvren_pop_prompt_btn, "设置已生效");
                        checkStatus();
                        activity.finish();
                    } else if (days > 280) {
                        toastView.toast((Activity) context, R.drawable.pop_btn_prompt, "该日期不在你的预产期内！");
                        return;
                    }
                } else {
                    checkPregnancyDate(longDate, strDate, strFutureDate, position, days);
                }

            }
        }

        // 孕后期
        if (mode == 9) {
            // Values above -280 up to 0 are accepted, so today is allowed.
            if (days > 0) {
                toastView.toast((Activity) context, R.drawable.pop_btn_prompt, "最近一次月经开始时间只能选择在今天之前");
                return;
            } else if (days <= -280) {
                toastView.toast((Activity) context, R.drawable.pop_btn_prompt, "亲，最近一次月经开始时间太远了吧");
                return;
            } else {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                toastView.toast((Activity) context, R.drawable.nvren_pop_prompt_btn, "设置已生效");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("selectDate", date);
                intent.putExtras(bundle);
                // Result code 1 carries the chosen date under selectDate, in the same string form
                // that getShiftedDate returned.
                activity.setResult(1, intent);
                activity.finish();
            }
        } else if (mode == 0) {
            // 普通日历
            if (DateUtils2.daysBetween(time, date) < 0 || DateUtils2.daysBetween(time, date) > 90) {
                if (DateUtils2.daysBetween(time, date) < 0) {
                    // The toast is posted to a Handler on the current thread, which is the UI
                    // thread during a click, so it shows after this click handling ends.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            toastView.toast((Activity) context, R.drawable.pop_btn_prompt, "亲，大姨妈不能超过今天吧！");
                        }
                    });
                    adapter.notifyDataSetChanged();
                } else {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            toastView.toast((Activity) context, R.drawable.pop_btn_prompt, "亲，大姨妈不能超过90天吧！");
                        }
                    });
                    adapter.notifyDataSetChanged();
                }

            }

        }
    }

    // 已有孕期记录时，检查所选日期与每条记录是否相差至少300天
    private void checkPregnancyDate(long longDate, String strDate, String strFutureDate, int position, double days) {
        if (days < 280) {
            List<Pregnancy> pregnancies = calendarDb.getPregnancies();
            int size = pregnancies.size();
            boolean onlyModify = true;
            for (int k = 0; k < size; k++) {
                String pregnancyDate = pregnancies.get(k).getPregnancyDate();
                // Stored dates use the 年/月/日 form; replacing those characters gives yyyy-MM-dd for
                // parsing.
                long diff = longDate - DateUtils2.parseTime(pregnancyDate != null
                        ? pregnancyDate.replace("年", "-").replace("月", "-").replace("日", "") : "", "yyyy-MM-dd");
                // A day is 86,400,000 ms, and integer division truncates toward zero, so 299.9
                // days counts as 299 and still blocks the save.
                long diffDays = diff / 86400000;
                // Any record closer than 300 days, before or after, marks the save as a conflict.
                if (diffDays < 300 && diffDays > -300) {
                    onlyModify = false;
                }
            }
            saveSelection(onlyModify, strDate, strFutureDate, position);
            // This runs after saveSelection only when it saved the date, which may already have
            // called finish. finish does not stop this method.
            if (onlyModify || mode == 11 || subMode == 3) {
                MedfyPreferences.getInstance().setMyMode(2);
                Intent refreshCalendar = new Intent("com.obdera.med.safe.refreshCalendar");
                context.sendBroadcast(refreshCalendar);
            }
        } else {
            // A date 280 or more days ahead is rejected before any stored record is read.
            toastView.toast((Activity) context, R.drawable.pop_btn_prompt, "该日期不在你的预产期内！");
        }
    }

    /**
     * When onlyModify is true, mode 11 or subMode 3 updates by date and any other mode saves the
     * pregnancy info, then the screen reports success and closes. When it is false, mode 11 or
     * subMode 3 is required to proceed.
     */
    private void saveSelection(boolean onlyModify, String strDate, String strFutureDate, int position) {
        // mode 11 is tested before subMode 3, but both call the same update by date with userId.
        if (onlyModify) {
            if (mode == 11) {
                this.settingDb.updatePregnancyByDate(userId, strDate, strFutureDate);
            } else if (subMode == 3) {
                this.settingDb.updatePregnancyByDate(userId, strDate, strFutureDate);
            } else {
                this.settingDb.updatePregnancyInfo(strDate, strFutureDate);
            }
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
            activity.setResult(Activity.RESULT_OK);
            toastView.toast((Activity) context, R.drawable.nvren_pop_prompt_btn, "设置已生效");
            checkStatus();
            activity.finish();

        } else {
            // On a conflict, only mode 11 or subMode 3 may still save; this path does not call
            // checkStatus.
            if (mode == 11 || subMode == 3) {
                this.settingDb.updatePregnancyByDate(userId, strDate, strFutureDate);
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                activity.setResult(Activity.RESULT_OK);
                toastView.toast((Activity) context, R.drawable.nvren_pop_prompt_btn, "设置已生效");
                activity.finish();
            } else {
                // Every other mode rejects the date with a toast saying due dates must be at least
                // 300 days apart.
                toastView.toast((Activity) context, R.drawable.pop_btn_prompt, "预产期至少相差300天");
            }

        }

    }

    private void checkStatus() {
        if (subMode == 1) {

        }
    }
}
