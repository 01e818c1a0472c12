/*
 * Opens CalendarSelectActivity directly, with the "code" extra choosing its mode. Code 8 picks a
 * due date, code 11 with "pregnancyDate" offers to delete that date, and code 9 returns a last
 * period start. Each test checks what a tap leaves behind: the CalendarDbService pregnancies, the
 * MedfyPreferences mode, and the activity's result and finishing state. tapDay drives the month
 * grid inside the flipper.
 */
package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.health.service.CalendarDbService;
import com.obdera.medfy.phone.health.service.SettingDbService;
import com.obdera.medfy.phone.health.ui.CalendarSelectActivity;

/**
 * The month calendar in its modes (unreached: no screen sends codes 8, 9 or 11, so it is opened
 * with the extras it reads): a due date picked and deleted, a last period's start returned.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSelectTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Sets the class on the caller's intent, so its extras survive. The discovery activity serves
	 * as context, so the main tabs start first.
	 */
	private static CalendarSelectActivity open(Intent intent) throws Exception {
		return HealthRoute.start(intent.setClass(HealthRoute.discovery(), CalendarSelectActivity.class));
	}

	/** Taps a cell of the month shown; a negative cell counts from the end. */
	private static void tapDay(CalendarSelectActivity calendar, int cell) {
		// The flipper's first child is taken as the grid of the month on screen.
		GridView days = (GridView) ((ViewFlipper) calendar.findViewById(R.id.flipper)).getChildAt(0);
		// With 35 cells, for example, a cell of -1 becomes position 34, the last one.
		int position = cell < 0 ? days.getAdapter().getCount() + cell : cell;
		days.performItemClick(null, position, position);
	}

	@Test
	public void dueDateIsPickedThenDeleted() throws Exception {
		CalendarSelectActivity pick = open(new Intent().putExtra("code", 8));
		tapDay(pick, -1); // the month's last cell: today or later
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// Picking a due date switches the mode to 2.
		assertEquals(2, MedfyPreferences.getInstance().getMyMode());
		CalendarDbService db = new CalendarDbService(pick);
		// The stored date string is passed unchanged to the code 11 screen.
		String due = db.getPregnancies().get(0).getPregnancyDate();

		CalendarSelectActivity adjust = open(new Intent().putExtra("code", 11).putExtra("pregnancyDate", due));
		TextView delete = (TextView) adjust.findViewById(R.id.prency_calucator);
		// In mode 11 the prency_calucator view offers deletion.
		assertEquals("删除该预产期", delete.getText().toString());
		delete.performClick();
		assertTrue(adjust.isFinishing());
		// Deleting removes the only record and resets the mode to 0.
		assertEquals(0, db.getPregnancies().size());
		assertEquals(0, MedfyPreferences.getInstance().getMyMode());
	}

	@Test
	public void dueDateFarFromAnOldOneIsStored() throws Exception {
		// An old due date 400 days back, in the yyyy年MM月dd日 form the stored dates use.
		String old = LocalDate.now().minusDays(400).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
		CalendarSelectActivity pick = open(new Intent().putExtra("code", 8));
		// Written after the calendar opens and before the tap.
		new SettingDbService(pick).updatePregnancyInfo(old, "");
		tapDay(pick, -1);
		assertTrue(pick.isFinishing());
		String due = new CalendarDbService(pick).getPregnancies().get(0).getPregnancyDate();
		assertFalse(LocalDate.parse(due, DateTimeFormatter.ofPattern("yyyy年MM月dd日")).isBefore(LocalDate.now()));
	}

	@Test
	public void lastPeriodStartIsReturnedOnlyWhenPast() throws Exception {
		CalendarSelectActivity calendar = open(new Intent().putExtra("code", 9));
		calendar.findViewById(R.id.right).performClick(); // next month: every day lies ahead
		tapDay(calendar, -1);
		// The toast uses a custom view, so its text is read from toastview_textview.
		TextView hint = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastview_textview);
		assertEquals("最近一次月经开始时间只能选择在今天之前", hint.getText().toString());
		// A refused pick leaves the calendar open.
		assertFalse(calendar.isFinishing());

		// Two steps back from next month land on last month.
		calendar.findViewById(R.id.left).performClick();
		calendar.findViewById(R.id.left).performClick(); // last month: every day lies behind
		tapDay(calendar, 0);
		assertTrue(calendar.isFinishing());
		// The result code is 1, not RESULT_OK, which is -1.
		assertEquals(1, shadowOf(calendar).getResultCode());
		// selectDate must be an ISO date for LocalDate.parse to accept it.
		LocalDate start = LocalDate.parse(shadowOf(calendar).getResultIntent().getStringExtra("selectDate"));
		assertTrue(start.isBefore(LocalDate.now().withDayOfMonth(1)));
	}
}
