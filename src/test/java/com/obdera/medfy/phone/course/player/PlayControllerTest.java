/*
 * Tests PlayController as CourseRoute opens it from 我的课程, with the handout loaded. The first test
 * checks the title and video list, a tap on another video, and the SyncService request sent when
 * the player closes. The second test sends the two plugin broadcasts on LocalBroadcastManager and
 * checks their effects: a library file deleted, toasts shown, and the player-choice preference
 * cleared.
 */
package com.obdera.medfy.phone.course.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obdera.classroom.cwarepackage.download.DownloadHelper;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.service.SyncService;
import com.obdera.medfy.phone.course.CourseRoute;

@RunWith(RobolectricTestRunner.class)
public class PlayControllerTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * The player opens the video 我的课程 hands it, lists the cware's videos (a tapped non-demo one of
	 * the bought subject plays), loads its handout and syncs on exit.
	 */
	@Test
	public void playsTheGivenVideoWithItsListAndHandoutAndSyncsOnExit() throws Exception {
		CourseRoute.buyer("player1", "1101");
		PlayController player = CourseRoute.player();

		assertEquals("慢性阻塞性肺疾病", ((TextView) player.findViewById(R.id.titleTextView)).getText().toString());
		ListView videos = player.findViewById(R.id.videoListView);
		// The cware's list has 8 rows, and position 2 of them is a playable video of the bought
		// subject.
		assertEquals(8, videos.getAdapter().getCount());
		videos.performItemClick(null, 2, 0);
		assertEquals("支气管哮喘", ((TextView) player.findViewById(R.id.titleTextView)).getText().toString());

		// Back closes the player, which is what triggers the study-time sync.
		player.findViewById(R.id.backButton).performClick();
		Intent sync;
		// Skips the other started services until a SyncService intent with cmd
		// COURSE_STUDY_BEHAVIOR appears. If none comes, the queue returns null and the loop
		// throws, which fails the test.
		do {
			sync = shadowOf(player).getNextStartedService();
		} while (!SyncService.class.getName().equals(sync.getComponent().getClassName())
				|| !"COURSE_STUDY_BEHAVIOR".equals(sync.getStringExtra("cmd")));
		assertTrue(sync.getBooleanExtra("isNew", false));
		assertTrue(player.isFinishing());
	}

	/** The plugin broadcasts the player registers for: install failed (the library goes), installed (Vitamio chosen). */
	@Test
	public void actsOnThePluginBroadcasts() throws Exception {
		CourseRoute.buyer("player2", "1101");
		PlayController player = CourseRoute.player();
		// The library file is created first, so its removal can be observed after the failure
		// broadcast.
		File lib = new File(DownloadHelper.getDownloadPath(player), "libarm.so");
		lib.getParentFile().mkdirs();
		lib.createNewFile();
		// cmd 12 is the install-failed case: the player deletes the library file and shows the
		// retry toast.
		LocalBroadcastManager.getInstance(player).sendBroadcast(new Intent("com.obdera.libarm.downlaod").putExtra("cmd", 12));
		StandIn.await(() -> !lib.exists());
		assertEquals("安装变速插件失败，请重试！", ShadowToast.getTextOfLatestToast());
		// Turning the system player on beforehand makes the false check after cmd 13 prove that
		// the installed case chose Vitamio.
		MedfyPreferences.getInstance().setUseSysMediaPlayer(true);
		LocalBroadcastManager.getInstance(player).sendBroadcast(new Intent("com.obdera.libarm.downlaod").putExtra("cmd", 13));
		StandIn.await(() -> "已安装变速插件".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MedfyPreferences.getInstance().isUseSysMediaPlayer());
	}
}
