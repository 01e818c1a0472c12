/*
 * Takes 预产期计算器 from the grid through to the daily reminder. A last period start 100 days back is
 * typed in. The first calBtn tap only shows the due date. The second tap saves it, sets mode 2 and
 * starts PrencyRemindActivity. That screen shows the due date in yyyy年MM月dd日 form, the current
 * pregnancy week and that week's tips.
 */
package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.health.ui.CalculatorActivity;
import com.obdera.medfy.phone.health.ui.PrencyRemindActivity;

/** 预产期计算器: the due date from the last period, saved, then the daily reminder with its week's tips. */
@RunWith(RobolectricTestRunner.class)
public class PregnancyJobTest {

	@Rule
	public StandIn standIn = new StandIn();

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void dueDateIsSavedAndTheReminderShowsItsWeek() throws Exception {
		CalculatorActivity calculator = HealthRoute.start(HealthRoute.tap(HealthRoute.discovery(), "预产期计算器"));
		// 100 days is 14 weeks and 2 days. The reminder shows 孕14周+3天, one day more, and the tips
		// for week 15, the week in progress.
		LocalDate start = LocalDate.now().minusDays(100);
		((TextView) calculator.findViewById(R.id.periodstart_tv)).setText(start.toString());
		calculator.findViewById(R.id.calBtn).performClick();
		// The due date is 279 days after the start, shown in ISO form.
		assertEquals(start.plusDays(279).toString(), text(calculator, R.id.duedate_tv));
		// Tapping the same button again saves the date instead of recalculating it.
		calculator.findViewById(R.id.calBtn).performClick();
		assertEquals(2, MedfyPreferences.getInstance().getMyMode());

		PrencyRemindActivity remind = HealthRoute.start(shadowOf(calculator).getNextStartedActivity());
		// The tips arrive asynchronously, so the test waits until the text is non-empty.
		StandIn.await(() -> !text(remind, R.id.expectations).isEmpty());
		assertEquals(start.plusDays(279).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")),
				text(remind, R.id.prency_brithday));
		assertEquals("孕14周+3天", text(remind, R.id.prency_weekday));
		assertTrue(text(remind, R.id.expectations).startsWith("孕15周"));
	}
}
