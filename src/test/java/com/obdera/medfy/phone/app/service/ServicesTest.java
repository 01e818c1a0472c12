/*
 * Runs SyncService and JpushService against the StandIn backend for a user who logs in through
 * Shell. A saved course position is uploaded on a second start command and dropped from the local
 * history. That uploaded value later overwrites a stale local copy when the classroom tab opens. A
 * study action is posted to saveBatchMessage and then removed. JpushManager's alias and tags are
 * set only once a user is logged in.
 */
package com.obdera.medfy.phone.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import com.obdera.classroom.cdelplayer.paper.StudyAction;
import com.obdera.frame.StandIn;
import com.obdera.frame.jpush.util.JpushManager;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.course.db.CourseDao;
import com.obdera.medfy.phone.course.entity.CourseItem;

import backend.Backend;

/** SyncService's history upload and JpushService's tags, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	@Rule
	public StandIn standIn = new StandIn();

	@After
	public void exit() {
		// Runs after every test, pass or fail, so a watchdog left by this test's login cannot log
		// out the next test's user.
		Shell.exit();
	}

	@Test
	public void uploadedHistoryComesBackToTheClassroomTab() throws Exception {
		String uid = Shell.login("lihua", "secret1");
		// as the player keeps a position to upload
		CourseDao.saveProgress("v1", "3001", 125, uid, "101");

		// the first start only registers for network changes; the next one uploads
		ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class,
				new Intent().putExtra("cmd", "COURSE")).create().startCommand(0, 1);
		// After the first start command the position is still local, as one history row.
		assertEquals(1, CourseDao.getHistoryList(uid).size());
		sync.startCommand(0, 2);
		// The second command uploads. The row leaving the history is the sign that the upload
		// finished.
		StandIn.await(() -> CourseDao.getHistoryList(uid).isEmpty());

		// a stale local copy is replaced by what the stand-in was sent, when the classroom resumes
		CourseItem stale = new CourseItem();
		stale.setUid(uid);
		stale.setCwareId("3001");
		stale.setVideoId("v1");
		// A begin time of 1 differs from the uploaded 125, so the final assertion can tell which
		// copy won.
		stale.setNextBeginTime("1");
		CourseDao.saveHistory(stale);
		// Opening tab 0 of a freshly started shell is what resumes the classroom.
		Shell.tab((TabActivity) Shell.start(), 0);
		StandIn.settle();
		assertEquals(125, CourseDao.getProgress("v1", "3001", uid));
	}

	@Test
	public void studyBehaviourThePlayerKeptIsSentAndDropped() throws Exception {
		String uid = Shell.login("lihua", "secret1");
		StudyAction action = new StudyAction();
		action.userId = uid;
		action.cwareId = "3001";
		action.videoId = "v1";
		action.jyId = "j1";
		action.playPosition = "125";
		action.studyTime = "2024-05-20 10:00:00";
		action.duration = "150";
		UserActionService.saveAction(action);

		// as the player fires it on exit, after the first start registered for network changes
		Intent cmd = new Intent().putExtra("cmd", "COURSE_STUDY_BEHAVIOR").putExtra("isNew", true);
		// Two start commands: the first only registers, and the second sends the batch.
		Robolectric.buildService(SyncService.class, cmd).create().startCommand(0, 1).startCommand(0, 2);
		String path = "/mapi/classroom/versionm/record/saveBatchMessage";
		// Waits until the backend has recorded a request on that path. The first recorded
		// parameter map is read next.
		StandIn.await(() -> !Backend.received(path).isEmpty());
		Map<String, String> sent = Backend.received(path).get(0);
		assertEquals("cware", sent.get("type"));
		// The assertion message shows the sent value if the cwareID field is missing.
		assertTrue(sent.get("studyKcjyTime"), sent.get("studyKcjyTime").contains("\"cwareID\":\"3001\""));
		// An empty string for the user means the action was dropped once it was sent.
		assertEquals("", UserActionService.buildKcjyStr(uid, ""));
	}

	@Test
	public void pushTagsAreSetForTheLoggedInUserOnly() throws Exception {
		Field alias = JpushManager.class.getDeclaredField("alias");
		alias.setAccessible(true);
		// The getInstance() object keeps its fields between tests, so the alias is cleared by
		// reflection before the service is created.
		alias.set(JpushManager.getInstance(), null); // as in a new process
		Robolectric.buildService(JpushService.class).create();
		StandIn.settle();
		// Creating the service with nobody logged in leaves the alias null.
		assertEquals(null, field("alias"));

		String uid = Shell.login("lihua", "secret1");
		Robolectric.buildService(JpushService.class).create();
		// After login the alias becomes the uid, and the tags carry a VersionCode_ entry.
		StandIn.await(() -> uid.equals(field("alias")));
		assertTrue(((Set<?>) field("tags")).toString().contains("VersionCode_"));
	}

	/**
	 * Reads a private JpushManager field by name through reflection.
	 */
	private static Object field(String name) throws Exception {
		Field f = JpushManager.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(JpushManager.getInstance());
	}
}
