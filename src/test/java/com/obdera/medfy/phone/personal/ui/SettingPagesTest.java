/*
 * Opens each page the settings screen links to by clicking its row and taking the started activity
 * through PersonalRoute.next, then checks what the page shows or does. Pages read values from
 * Robolectric (Build fields, the app version, external storage) or call the Backend, whose
 * received list confirms a request. The file browser test builds its own folder tree under
 * external storage before opening the page. The share test works through a popup window and its
 * dialogs rather than a new activity.
 */
package com.obdera.medfy.phone.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.personal.PersonalRoute;
import com.obdera.medfy.phone.personal.entity.FileEntry;
import com.obdera.medfy.phone.personal.widget.ShareDialog;

import backend.Backend;

/** The pages 设置 (Me tab → SettingMainActivity) opens: about, network check, device info, file browser, share. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Reads a device-info row by finding the TextView that shows label, going up to its parent row
	 * and returning that row's tv_content text, so label and value must share one parent.
	 */
	private static String row(View root, String label) {
		return ((TextView) ((View) PersonalRoute.text(root, label).getParent()).findViewById(R.id.tv_content)).getText()
				.toString();
	}

	@Test
	public void aboutShowsTheVersionAndTheAgreementItsPage() throws Exception {
		SettingMainActivity settings = PersonalRoute.settings();
		settings.findViewById(R.id.aboutus_setting).performClick();
		AboutActivity about = PersonalRoute.next(settings);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.titlebarTextView)).getText().toString());
		// The version line is the 版本号： prefix plus the version name that DeviceUtils2 reports for
		// the same context.
		assertEquals("版本号：" + DeviceUtils2.getVersionName(about),
				((TextView) about.findViewById(R.id.appcode)).getText().toString());

		// the registration agreement (the "register" mode of the same screen)
		AboutActivity agreement = PersonalRoute.start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)
				.putExtra("setting", "register"));
		assertTrue(PersonalRoute.page(agreement).contains("用户协议"));
		// In register mode the about scroll view is hidden, leaving the agreement text.
		assertEquals(View.GONE, agreement.findViewById(R.id.about_scrollview).getVisibility());
	}

	@Test
	public void networkCheckReportsTheResolvedHostsToTheStandIn() throws Exception {
		SettingMainActivity settings = PersonalRoute.settings();
		settings.findViewById(R.id.net_setting).performClick();
		NetWorkActivity network = PersonalRoute.next(settings);

		String page = PersonalRoute.page(network);
		assertTrue(page, page.contains("portal：127.0.0.1 member：127.0.0.1"));
		// The check also posts its result once to the log path.
		assertEquals(1, Backend.received("/mobile/api/log.shtm").size());
	}

	@Test
	public void deviceInfoShowsThePhonesRows() throws Exception {
		SettingMainActivity settings = PersonalRoute.settings();
		settings.findViewById(R.id.device_info).performClick();
		View root = PersonalRoute.next(settings).getWindow().getDecorView();

		// Expected values come from Robolectric's Build fields, so the check holds under whatever
		// SDK the test runs.
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, row(root, "设备名称"));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), row(root, "SDK版本"));
		// Memory varies by environment, so only a non-empty value is required.
		assertFalse(row(root, "手机内存").isEmpty());
	}

	@Test
	public void fileBrowserOpensFoldersAndDeletesALongPressedFile() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "cdel");
		// mkdirs and createNewFile return false when the entry already exists, so these asserts
		// also require a fresh cdel tree.
		assertTrue(new File(root, "video").mkdirs());
		assertTrue(new File(root, "video/a.mp4").createNewFile());
		assertTrue(new File(root, "cache.db").createNewFile());
		SettingMainActivity settings = PersonalRoute.settings();
		settings.findViewById(R.id.folder_test).performClick();
		FileViewActivity files = PersonalRoute.next(settings);
		ListView list = (ListView) files.findViewById(R.id.file_list_view);
		// The root lists two entries: the video folder and cache.db.
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0); // "video" (names descending)
		assertEquals("a.mp4", ((FileEntry) list.getAdapter().getItem(0)).getName());
		// leftButton goes back to the parent folder, restoring both entries.
		files.findViewById(R.id.leftButton).performClick();
		assertEquals(2, list.getAdapter().getCount());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1); // "cache.db"
		((ExitDialog) ShadowDialog.getLatestDialog()).getViews().confirmButton.performClick();
		// Confirming the dialog deletes the file on disk and drops its row from the list.
		assertFalse(new File(root, "cache.db").exists());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void shareOffersWeChatAndQqWhichAreNotInstalled() throws Exception {
		SettingMainActivity settings = PersonalRoute.settings();
		settings.findViewById(R.id.share_setting).performClick();
		// The share row shows a PopupWindow instead of starting an activity, so it is read from
		// the application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.grid);

		String[] toasts = { "请先安装微信客户端", "请先安装QQ客户端" };
		for (int i = 0; i < toasts.length; i++) {
			// Grid positions 0 and 1 are matched by index to the two toasts above; each opens a
			// ShareDialog whose confirm reports that client as not installed.
			grid.performItemClick(null, i, i);
			ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
			assertEquals("示例课堂", dialog.getContentView().titleText.getText().toString());
			dialog.getContentView().confirmButton.performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// After both shares the popup has been dismissed.
		assertFalse(popup.isShowing());
	}
}
