/*
 * Walks the early-opening flow for a download that is not open yet, started from the second
 * cware's chapter list and confirmed in a dialog. On OpenDownloadActivity the ok button is pressed
 * first without checking imageView, which must leave the screen open and the switch at 0. It is
 * pressed again after a tap on imageView, which must finish the screen and store 1 for subject
 * 1101 and this user.
 */
package com.obdera.medfy.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.course.CourseRoute;
import com.obdera.medfy.phone.personal.PersonalRoute;
import com.obdera.medfy.phone.course.db.CourseDataManager;

@RunWith(RobolectricTestRunner.class)
public class OpenDownloadActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** A download not open yet leads to early opening; unchecked it sends nothing, checked code 1 marks the subject. */
	@Test
	public void earlyOpeningMarksTheSubjectDownloadable() throws Exception {
		String uid = CourseRoute.buyer("open1", "1101");
		CourseRoute.onWifi();
		ListView videos = CourseRoute.cwareVideos(1).findViewById(R.id.videoListView);
		// Lets pending work finish, so the rows exist before the first video's progress button is
		// clicked.
		StandIn.settle();
		videos.getAdapter().getView(CourseRoute.firstVideo(videos), null, videos).findViewById(R.id.progressLayout).performClick();
		((CourseDialog) ShadowDialog.getLatestDialog()).getContentView().confirmButton.performClick();
		OpenDownloadActivity open = PersonalRoute.start(CourseRoute.next(OpenDownloadActivity.class));

		open.findViewById(R.id.okButton).performClick();
		StandIn.settle();
		// Unchecked, the screen stays open and the stored switch keeps 0.
		assertFalse(open.isFinishing());
		assertEquals(0, CourseDataManager.getDownloadSwitch("1101", uid));

		// imageView acts as the check that the second press of the ok button depends on.
		open.findViewById(R.id.imageView).performClick();
		open.findViewById(R.id.okButton).performClick();
		// Finishing follows the reply, so the test waits for it.
		StandIn.await(open::isFinishing);
		assertEquals(1, CourseDataManager.getDownloadSwitch("1101", uid));
	}
}
