/*
 * Day arithmetic for a menstrual cycle model on yyyy-MM-dd strings. getCycleStartDate maps the
 * current date to a date some gap before the latest period date, getCycleStatus turns that gap
 * into a status code, and countDaysSinceStatusChange steps the latest date back one day at a time
 * until that code changes. updatePregnancyViews derives a due date and a week-plus-day text and
 * stores values in MedfyPreferences.
 */
package com.obdera.medfy.phone.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 孕期计算工具类
 *
 */
public class PregnancyUtils {

	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static int cachedValue = 0;
	
	public static String padTwoDigits(int iResult) {
		if (iResult < 10) {
			return "0" + iResult;
		} else {
			return iResult + "";
		}
	}

	/**
	 * Swaps the dates when needed, so the result is the absolute number of whole days between
	 * them; parse errors propagate to the caller.
	 */
	public static int daysBetweenDates(String startDate, String endDate) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date sDate = sdf.parse(startDate);
		Date eDate = sdf.parse(endDate);
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		calendar1.setTime(sDate);
		calendar.setTime(eDate);
		if (calendar1.after(calendar)) {
			calendar1.setTime(eDate);
			calendar.setTime(sDate);
		}
		long timeInMillis1 = calendar.getTimeInMillis();
		long timeInMillis = calendar1.getTimeInMillis();
		long between_days = (timeInMillis1 - timeInMillis) / (1000 * 3600 * 24);
		return (int) between_days;
	}

	/**
	 * The result lies g days before the latest date. When the latest date is later, g is (latest −
	 * current) mod cycleLength; otherwise g is cycleLength − ((current − latest) mod cycleLength),
	 * and a remainder of 0 gives g = 0. With cycleLength 28 and a current date 30 days after the
	 * latest, g is 26. Returns null if parsing fails.
	 */
	public static String getCycleStartDate(String latestMenstruationDate, int cycleLength, String currentDate) {
		String cycleStartDate = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date sDate = sdf.parse(latestMenstruationDate);
			Date cDate = sdf.parse(currentDate);
			Calendar calendar1 = Calendar.getInstance();
			Calendar calendar = Calendar.getInstance();
			calendar1.setTime(sDate);
			calendar.setTime(cDate);
			if (calendar1.after(calendar)) {
				calendar1.setTime(cDate);
				calendar.setTime(sDate);
				long timeInMillis1 = calendar.getTimeInMillis();
				long timeInMillis = calendar1.getTimeInMillis();
				long between_days = (timeInMillis1 - timeInMillis) / (1000 * 3600 * 24) % cycleLength;
				calendar.setTime(sDate);
				Date d = new Date(calendar.getTimeInMillis() - between_days * 24 * 3600 * 1000);
				cycleStartDate = sdf.format(d);
			} else {
				long timeInMillis1 = calendar.getTimeInMillis();
				long timeInMillis = calendar1.getTimeInMillis();
				long between_days = (timeInMillis1 - timeInMillis) / (1000 * 3600 * 24) % cycleLength;
				between_days = (between_days == 0) ? cycleLength : between_days;
				calendar.setTime(sDate);
				Date d = new Date(calendar.getTimeInMillis() - (cycleLength - between_days) * 24 * 3600 * 1000);
				cycleStartDate = sdf.format(d);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cycleStartDate;
	}

	/**
	 * The "0" test against menstruationPeriod runs first; after it, "3" is exactly cycleLength −
	 * 14 and "1" is cycleLength − 19 through cycleLength − 10, so with 28 the "1" window is 9 to
	 * 18 with "3" at 14. Null is returned when the gap cannot be computed.
	 */
	public static String getCycleStatus(String latestMenstruationDate, int cycleLength, String currentDate, int menstruationPeriod) throws Exception {
		String cycleStatus = null;
		String cycleStartDate = getCycleStartDate(latestMenstruationDate, cycleLength, currentDate);
		try {
			int between_days = daysBetweenDates(latestMenstruationDate, cycleStartDate);
			if (between_days < menstruationPeriod) {
				cycleStatus = "0";
			} else if (between_days >= cycleLength - 14 - 5 && between_days <= cycleLength - 14 + 4) {
				if (between_days == cycleLength - 14) {
					cycleStatus = "3";
				} else {
					cycleStatus = "1";
				}
			} else {
				cycleStatus = "2";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cycleStatus;
	}

	/**
	 * Inside the first menstruationLength days of the gap it returns gap + 1. Otherwise it counts
	 * back from the latest date, one day per step and at most cycleLength steps, and stops at the
	 * first differing status; a move between "1" and "3" is not a change. If no change is found
	 * the count ends at cycleLength.
	 */
	public static int countDaysSinceStatusChange(String latestMenstruationDate, int cycleLength, String currentDate, int menstruationLength)
			throws Exception {
		String cycleStartDate = getCycleStartDate(latestMenstruationDate, cycleLength, currentDate);
		int count = 0;
		try {
			int between_days = daysBetweenDates(latestMenstruationDate, cycleStartDate);
			if (between_days < menstruationLength) {
				count = between_days + 1;
				return count;
			}
			String status = getCycleStatus(latestMenstruationDate, cycleLength, currentDate, menstruationLength);
			long llatestMenstruationDate = DateUtils2.parseTime(latestMenstruationDate, "yyyy-MM-dd");
			for (int i = 0; i < cycleLength; i++) {
				count++;
				llatestMenstruationDate -= 24 * 60 * 60 * 1000;
				String latestMenstruationDate_old = DateUtils2.formatMillis(llatestMenstruationDate, "yyyy-MM-dd");
				String status_old = getCycleStatus(latestMenstruationDate_old, cycleLength, currentDate, menstruationLength);

				if (NumberParser.isNumeric(status) && NumberParser.isNumeric(status_old) && !(status.equals("1") && status_old.equals("3")) && !(status.equals("3") && status_old.equals("1"))
						&& !status.equals(status_old)) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public static void hideKeyboard(Activity activity) {
		try {
			// Acts only when the input method is active and the activity has a focused view with a
			// window token; exceptions are printed and ignored.
			if (activity != null && (((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))).isActive() && activity.getCurrentFocus() != null
					&& activity.getCurrentFocus().getWindowToken() != null) {
				((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updatePregnancyViews(String latestMenstruationDate, String cycleStartDate, TextView tvDueDate, TextView tvPregnancyStatus, Context context) {
		Date currentDate = new Date();
		String currentDateStr = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);

		if (StringUtils.isNotEmpty(latestMenstruationDate)) {
			MedfyPreferences.getInstance().setHerLatestMenstruation(latestMenstruationDate);
			try {
				// The due date is cycleStartDate plus 279 days, shown as yyyy-MM-dd and stored in
				// 年月日 form; the stored latest menstruation is first set to the given date and then
				// overwritten with cycleStartDate.
				long ltime = DateUtils2.parseTime(cycleStartDate, "yyyy-MM-dd");
				ltime = ltime + 279L * 24 * 60 * 60 * 1000;
				String prencyStartDate = DateUtils2.formatMillis(ltime, "yyyy年MM月dd日");
				tvDueDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(ltime)));
				MedfyPreferences.getInstance().setHerPrencyDate(prencyStartDate);
				MedfyPreferences.getInstance().setHerLatestMenstruation(cycleStartDate);

				double diffDay = TimeUtil.diffInDays(cycleStartDate, currentDateStr, "yyyy-MM-dd");
				// For a gap of d days this shows week d/7 and day d%7+1, keeping 7 rather than 0:
				// 10 days show 孕1周+4天 and 13 days show 孕1周+7天.
				int week = (int) diffDay / 7 + 1;
				int day = (int) (diffDay - ((int) diffDay / 7 * 7)) + 1;
				if (day == 7) {
					week = week - 1;
					day = 0;
					tvPregnancyStatus.setText("孕" + week + "周+" + (day + 7) + "天");
				} else {
					week = week - 1;
					tvPregnancyStatus.setText("孕" + week + "周+" + day + "天");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static int dpToPx(Context context,float dp){
		// Adding 0.5 before the int cast rounds positive results: 10.5 dp at density 1.5 gives
		// 15.75, then 16.
		float px = dp * context.getResources().getDisplayMetrics().density + 0.5f;
		return (int) px;
	}
}
