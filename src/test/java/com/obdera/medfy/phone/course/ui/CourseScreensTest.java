/*
 * Opens five course screens directly with only the extras each test supplies, then checks what the
 * screen shows, loads or returns. The intent helper builds an explicit Intent against the
 * Robolectric application for any Activity class, and PersonalRoute.start turns it into a running
 * screen. Tests whose result depends on a reply or on background work poll with StandIn.await
 * rather than asserting at once, because that work completes after start returns.
 */
package com.obdera.medfy.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.classroom.cdelplayer.paper.PaperForClass;
import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.course.CourseRoute;
import com.obdera.medfy.phone.course.db.CourseDao;
import com.obdera.medfy.phone.course.entity.ExamInfo;
import com.obdera.medfy.phone.personal.PersonalRoute;
import com.obdera.medfy.phone.shopping.network.HttpFetcher;

/** The course screens no route reaches in the app, opened with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {

	/**
	 * Wraps every test here; the tests themselves only use StandIn's static await.
	 */
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Explicit Intent for the given screen class; callers chain putExtra onto the result.
	 */
	static Intent intent(Class<? extends Activity> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** PaperActivity (as VideoActivity.openPaper starts it) downloads the handout into the folder and shows it. */
	@Test
	public void paperActivityShowsTheHandout() throws Exception {
		// Folder under the app's files dir named by cware id then video id, the same ids passed as
		// extras below; the handout files are awaited here.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "8000/90001");
		PaperActivity screen = PersonalRoute.start(intent(PaperActivity.class).putExtra("videoID", "90001").putExtra("cwareID", "8000")
				.putExtra("cwareUrl", "/pages/cware8000.html").putExtra("videoName", "内科学基础精讲班").putExtra("downloadPath", dir.getPath()));
		assertEquals("内科学基础精讲班", ((TextView) screen.findViewById(R.id.bar_title)).getText().toString());
		// The paper view is taken as the first child of paperLayout, so a change in that layout's
		// order breaks this cast.
		PaperForClass paper = (PaperForClass) ((ViewGroup) screen.findViewById(R.id.paperLayout)).getChildAt(0);
		// the downloader writes paper.xml, then timepoint.xml
		StandIn.await(() -> new File(dir, "timepoint.xml").isFile());
		// Called only once timepoint.xml, the last file the downloader writes, is on disk.
		paper.showPaper();
		assertTrue(paper.hasTimeList());
	}

	/** EvaluateActivity loads the stand-in's evaluation page for its coursewareID, signed. */
	@Test
	public void evaluateActivityLoadsTheTeacherPage() throws Exception {
		EvaluateActivity screen = PersonalRoute.start(intent(EvaluateActivity.class).putExtra("coursewareID", "8000"));
		// Last URL the WebView shadow recorded; the assertion message prints it on failure.
		String url = shadowOf((WebView) screen.findViewById(R.id.base_web_wenView)).getLastLoadedUrl();
		assertTrue(url, url.contains("coursewareID=8000"));
		assertTrue(HttpFetcher.fetch(url).contains("人评价"));
	}

	/** MajorActivity lists the stand-in's majors; a tap returns 1227 with the major. */
	@Test
	public void majorActivityReturnsThePickedMajor() throws Exception {
		MajorActivity screen = PersonalRoute.start(intent(MajorActivity.class));
		ListView list = screen.findViewById(R.id.lv_major_list);
		// The list fills from a reply, so the test waits until the adapter holds all three majors.
		StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Position 1 is the second row, whose major is expected to be 护士资格.
		list.performItemClick(null, 1, 1);
		assertEquals(1227, shadowOf(screen).getResultCode());
		assertEquals("护士资格", ((ExamInfo) shadowOf(screen).getResultIntent().getSerializableExtra("major")).getName());
	}

	/** CwareActivity opens its class list (班次选择). */
	@Test
	public void cwareActivityOpensTheClassList() throws Exception {
		CwareActivity screen = PersonalRoute.start(intent(CwareActivity.class));
		// Finds the bar text anywhere under the decor view rather than by view id.
		assertTrue(PersonalRoute.text(screen.getWindow().getDecorView(), "班次选择") != null);
		assertTrue(screen.findViewById(R.id.expand_listview_courseware) != null);
	}

	/** CourseActivity pulls the user's study history from the stand-in on resume. */
	@Test
	public void courseActivityPullsStudyHistory() throws Exception {
		// buyer returns the user id that keys the history row and the progress lookup below.
		String uid = CourseRoute.buyer("history1", "1101");
		// Seeds one history row under the key uid|8000|90001 by calling the store's put method,
		// with nextBeginTime 300 as the progress to expect.
		PersonalRoute.store("put", new Class<?>[] { String.class, String.class, Map.class }, "history", uid + "|8000|90001",
				Map.of("uid", uid, "cwareid", "8000", "videoid", "90001", "cwid", "700", "eduSubjectID", "1101",
						"nextBeginTime", "300", "updateTime", "2024-05-01 10:00:00"));
		PersonalRoute.start(intent(CourseActivity.class));
		// Passes once the resume pull has copied the stored 300 into local progress for video
		// 90001, cware 8000 and this user.
		StandIn.await(() -> CourseDao.getProgress("90001", "8000", uid) == 300);
	}
}
