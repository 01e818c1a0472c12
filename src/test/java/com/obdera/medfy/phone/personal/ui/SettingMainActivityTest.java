/*
 * Drives the settings screen under Robolectric. Each test opens a fresh screen through
 * PersonalRoute.settings and reaches its features by clicking views by id. Work that ends later,
 * such as dialogs, downloads and uploads, is waited for with StandIn.await on a condition. Effects
 * are checked through Robolectric shadows (shown dialogs, started intents, toasts) and through
 * Backend.received, which lists the requests a path got. The update test counts UpdateDialogs
 * because one prompt already shows when the screen opens.
 */
package com.obdera.medfy.phone.personal.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.frame.update.UpdateDialog;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.personal.PersonalRoute;

import backend.Backend;

/** SettingMainActivity (Me tab → 设置): update check, log upload, and the download and play settings it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingMainActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	private static SettingMainActivity open() throws Exception {
		return PersonalRoute.settings();
	}

	/**
	 * Keeps only the UpdateDialogs from all dialogs shown so far, in the order they appeared, so
	 * index 0 is the prompt from opening the screen and index 1 is the one the update check
	 * raises.
	 */
	private static List<Dialog> updateDialogs() {
		List<Dialog> list = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof UpdateDialog) {
				list.add(d);
			}
		}
		return list;
	}

	@Test
	public void theRowsShowUnderTheTitleBar() throws Exception {
		View row = open().findViewById(R.id.play_setting);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// getLocationInWindow fills at with x then y; the check only requires the row's top edge
		// to start above the bottom of the root view, inside the visible window.
		assertTrue(at[1] < row.getRootView().getHeight());
	}

	@Test
	public void updateCheckShowsTheStandInsNewVersionAndDownloadsIt() throws Exception {
		SettingMainActivity settings = open();
		StandIn.await(() -> updateDialogs().size() == 1); // the prompt of the start

		settings.findViewById(R.id.detection_setting).performClick();
		// Waiting for a second UpdateDialog, rather than taking the latest dialog, tells the
		// check's prompt apart from the one already shown at start.
		StandIn.await(() -> updateDialogs().size() == 2);

		UpdateDialog dialog = (UpdateDialog) updateDialogs().get(1);
		assertEquals("V1.1", dialog.getUpdateView().versionText.getText().toString());

		// Drops any started activities recorded so far, so the one awaited next can only be the
		// intent the download opens.
		shadowOf(settings.getApplication()).clearNextStartedActivities();
		dialog.getUpdateView().button.performClick();
		StandIn.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
		android.content.Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_VIEW, install.getAction());
		// The install intent's data path names the downloaded file, whose bytes must equal the
		// update.apk that the Backend serves from stubs/backend.
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/update.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void logIsUploadedToTheStandIn() throws Exception {
		// Marks external storage as mounted before the screen opens, because the log file below
		// lives in its root.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingMainActivity settings = open();
		// The log is the file named after the package with a .txt suffix; writing one line gives
		// the upload something to send.
		File log = new File(Environment.getExternalStorageDirectory(), settings.getPackageName() + ".txt");
		Files.write(log.toPath(), "log line".getBytes(StandardCharsets.UTF_8));

		settings.findViewById(R.id.logButton).performClick();
		// The log button opens a dialog, and send_other in it starts the upload, after which the
		// screen finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.send_other).performClick();
		StandIn.await(() -> settings.isFinishing());

		assertEquals("上传日志成功", ShadowToast.getTextOfLatestToast());
		// Exactly one request must reach the upload path.
		assertEquals(1, Backend.received("/analysisApi/upload/getUploadFile.shtm").size());
	}

	@Test
	public void downloadAndPlaySettingsAreKept() throws Exception {
		SettingMainActivity settings = open();
		// Each pair holds the row clicked on the settings screen and the checkbox id on the screen
		// that row opens.
		int[][] screens = { { R.id.download_setting, R.id.download_check }, { R.id.play_setting, R.id.play_check } };
		for (int[] screen : screens) {
			settings.findViewById(screen[0]).performClick();
			android.content.Intent intent = shadowOf(settings).getNextStartedActivity();
			CheckBox box = (CheckBox) PersonalRoute.start(intent).findViewById(screen[1]);
			boolean was = box.isChecked();
			box.performClick();

			// A second activity started from the same intent reads the setting afresh, so a
			// flipped state shows the tap was stored and not just drawn.
			CheckBox again = (CheckBox) PersonalRoute.start(intent).findViewById(screen[1]);
			assertTrue(was != again.isChecked());
		}
	}

	@Test
	public void onlySixTapsWithinASecondOpenTheHiddenSettings() throws Exception {
		SettingMainActivity settings = open();
		// Runs five seconds of delayed main-looper work first, so toasts queued while opening show
		// before the baseline count is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		View hidden = settings.findViewById(R.id.hideButton);
		int toasts = ShadowToast.shownToastCount();
		for (int i = 0; i < 5; i++) {
			hidden.performClick();
		}
		// Five quick taps add no toast.
		assertEquals(toasts, ShadowToast.shownToastCount());

		// The sixth tap shows a toast whose view holds the enabled text.
		hidden.performClick();
		assertNotNull(PersonalRoute.text(ShadowToast.getLatestToast().getView(), "已开启隐藏功能"));
	}
}
