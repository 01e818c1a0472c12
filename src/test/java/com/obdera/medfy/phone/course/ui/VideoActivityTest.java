/*
 * Two paths through a cware's chapter list. For a buyer, a tap on the first video of the second
 * cware sends PlayController cwID 701 and cwareID 8001. Without a purchase, the trial list's demo
 * video plays, while a tap on a video with free flag 0, in the chapter list or in the player's own
 * list, shows a dialog, starts nothing and leaves the player's title unchanged.
 */
package com.obdera.medfy.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.course.CourseRoute;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.player.PlayController;
import com.obdera.medfy.phone.personal.PersonalRoute;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** A cware row's download icon opens its chapter list from the stand-in; a tapped video plays with its cware. */
	@Test
	public void listsTheCwareChaptersAndPlaysATappedVideo() throws Exception {
		CourseRoute.buyer("video1", "1101");
		CourseRoute.onWifi();
		// Index 1 opens the second cware, whose first video is expected to be 90007.
		ListView videos = CourseRoute.cwareVideos(1).findViewById(R.id.videoListView);
		int first = CourseRoute.firstVideo(videos);
		assertEquals("90007", ((CwareVideo) videos.getAdapter().getItem(first)).getVideoId());
		videos.performItemClick(null, first, 0);
		Intent play = CourseRoute.next(PlayController.class);
		assertEquals("701", play.getStringExtra("cwID"));
		assertEquals("8001", play.getStringExtra("cwareID"));
	}

	/**
	 * Without buying, the trial list's chapter list plays a demo video, and a tap on any other, there
	 * or in the player's list, asks to buy instead.
	 */
	@Test
	public void anUnboughtNonDemoVideoIsRefused() throws Exception {
		CourseRoute.buyer("video2", null);
		CourseRoute.onWifi();
		// The trial-list form of cwareVideos, opened for a user with no purchase.
		ListView videos = CourseRoute.cwareVideos(CourseRoute.trialList(), 0).findViewById(R.id.videoListView);
		int first = CourseRoute.firstVideo(videos);
		// The row after the first has free flag 0, so a tap on it is expected to be refused.
		assertEquals("0", ((CwareVideo) videos.getAdapter().getItem(first + 1)).getFreeFlag());
		videos.performItemClick(null, first + 1, 0);
		StandIn.settle();
		// Null: the refused tap started no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
		videos.performItemClick(null, first, 0);
		Intent play = CourseRoute.next(PlayController.class);
		// The demo video at position first plays as 90001.
		assertEquals("90001", ((CwareVideo) ((List<?>) play.getSerializableExtra("videos")).get(play.getIntExtra("index", 0))).getVideoId());
		PlayController player = PersonalRoute.start(play);
		TextView title = player.findViewById(R.id.titleTextView);
		String playing = title.getText().toString();
		((ListView) player.findViewById(R.id.videoListView)).performItemClick(null, play.getIntExtra("index", 0) + 1, 0);
		assertEquals("您需要购买课程后才能使用。", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		// The title is unchanged, so the player did not switch to the refused video.
		assertEquals(playing, title.getText().toString());
	}
}
