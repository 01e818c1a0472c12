package com.obdera.medfy.phone.course.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.course.CourseRoute;
import com.obdera.medfy.phone.course.db.CourseDao;
import com.obdera.medfy.phone.course.entity.CourseItem;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.player.PlayController;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** The history page, hosted as a test would, uploads what the player kept, lists the server's history and plays a tapped row. */
	@Test
	public void uploadsStudyTimesListsTheServerHistoryAndPlaysATappedRow() throws Exception {
		String uid = CourseRoute.buyer("record1", "1101");
		CourseRoute.player().finish();
		// What the player's CacheHelper stores when a played video stops at 1:00 (the stand-in's renderer never gets there).
		CourseDao.saveProgress("90001", "8000", 60000, uid, "1101");

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		RecordFragment page = new RecordFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		StandIn.settle();
		StandIn.await(() -> CourseDao.getHistoryList(uid).isEmpty() && page.records.size() == 1);
		assertEquals("60000", page.records.get(0).getNextBeginTime());
		ListView list = page.listView;
		list.performItemClick(null, 1, 0);
		Intent play = CourseRoute.next(PlayController.class);
		List<?> videos = (List<?>) play.getSerializableExtra("videos");
		assertEquals("8000", play.getStringExtra("cwareID"));
		assertEquals("90001", ((CwareVideo) videos.get(play.getIntExtra("index", 0))).getVideoId());
	}

	/** A study time that changes while its upload is under way stays to be sent next time. */
	@Test
	public void keepsAStudyTimeThatChangedDuringItsUpload() throws Exception {
		CourseDao.saveProgress("90001", "8000", 60000, "u1", "1101");
		List<CourseItem> sent = CourseDao.getHistoryList("u1");
		CourseDao.saveProgress("90001", "8000", 90000, "u1", "1101");
		CourseDao.clearHistory(sent);
		assertEquals("90000", CourseDao.getHistoryList("u1").get(0).getNextBeginTime());
	}
}
