package com.obdera.medfy.phone.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.personal.PersonalRoute;
import com.obdera.medfy.phone.personal.mine.ProfileFragment;
import com.obdera.medfy.phone.personal.widget.PhotoDialog;

/** PersonalInfoActivity (Me tab → 个人资料): the picker dialogs change the profile on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	private static String value(PersonalInfoActivity screen, String label) {
		// Reads tv_content inside the clickable row that holds the label, which is the value
		// currently shown for that field.
		return ((TextView) PersonalRoute.row(screen.getWindow().getDecorView(), label).findViewById(R.id.tv_content))
				.getText().toString();
	}

	private static PersonalInfoActivity open() throws Exception {
		PersonalActivity me = PersonalRoute.meTab();
		PersonalRoute.tap(me.findViewById(R.id.tv_btn_user_personInfo));
		PersonalInfoActivity screen = PersonalRoute.start(shadowOf(me).getNextStartedActivity());
		// Waits until the email row shows the user's lihua@ address, meaning the profile data has
		// been applied to the screen.
		StandIn.await(() -> value(screen, "邮箱").startsWith("lihua@"));
		return screen;
	}

	/** Taps the row, then the dialog's button; waits until the row shows a new value. */
	private static void pick(PersonalInfoActivity screen, String label, java.util.function.Function<Dialog, View> button)
			throws Exception {
		String before = value(screen, label);
		PersonalRoute.row(screen.getWindow().getDecorView(), label).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's button may not exist right after the click, so the test polls for it and
		// then settles before clicking it.
		StandIn.await(() -> button.apply(dialog) != null);
		StandIn.settle();
		button.apply(dialog).performClick();
		// Ends only once the row's text differs from before, so a pick that leaves the value
		// unchanged never satisfies this wait.
		StandIn.await(() -> !before.equals(value(screen, label)));
	}

	@Test
	public void genderAreaAndBirthdayPicksAreKeptByTheStandIn() throws Exception {
		PersonalRoute.logIn("lihua", "secret1");
		PersonalInfoActivity screen = open();
		// A fresh registration has no gender yet, which the screen shows as 未填写.
		assertEquals("未填写", value(screen, "性别"));

		// Item 0 of the gender dialog gives 男, as the assertion after reopening shows.
		pick(screen, "性别", d -> ((PhotoDialog) d).getItemView(0));
		pick(screen, "所在地", d -> d.findViewById(R.id.tv_ok)); // the first province and city
		// The birthday picker's default, confirmed unchanged, is today's month and day twenty
		// years back, formatted as year-MM-dd with zero padding.
		pick(screen, "生日", d -> d.findViewById(R.id.tv_ok));

		// a new screen shows what the stand-in now answers
		screen = open();
		Calendar today = Calendar.getInstance();
		assertEquals("男", value(screen, "性别"));
		assertEquals("北京 东城区", value(screen, "所在地"));
		assertEquals(String.format("%d-%02d-%02d", today.get(Calendar.YEAR) - 20, today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH)), value(screen, "生日"));
	}

	@Test
	public void theParsedProfileIsCachedForWhenTheStandInRefuses() throws Exception {
		PersonalRoute.logIn("lihua", "secret1");
		// Item 1 gives 女, and loading the profile parses it and caches it.
		pick(open(), "性别", d -> ((PhotoDialog) d).getItemView(1));
		standIn.start(); // the stand-in forgets the session's token: the profile is refused

		// The refused second load falls back to the cached 女.
		assertEquals("女", value(open(), "性别"));
	}

	@Test
	public void anEditOfflineAfterARefusedProfileStillShows() throws Exception {
		PersonalRoute.logIn("lihua", "secret1");
		standIn.start(); // refused, with nothing cached: the screen keeps what the login left
		PersonalInfoActivity screen = open();
		// Lets the refused profile request finish being handled before the edit starts.
		StandIn.settle();
		PersonalRoute.row(screen.getWindow().getDecorView(), "昵称").performClick();
		// The nickname row starts the edit screen for a result; the test answers that result
		// itself instead of running the screen.
		Intent editing = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The network is removed so the returned edit cannot be sent, yet the row must still show
		// it.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		shadowOf(screen).receiveResult(editing, Activity.RESULT_OK,
				new Intent().putExtra("modify_info", new ProfileFragment.EditInfo(48, "小李", 1)));
		assertEquals("小李", value(screen, "昵称"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromTheCameraIsCroppedAndUploadedToTheStandIn() throws Exception {
		String uid = PersonalRoute.logIn("lihua", "secret1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // no SD: the camera writes through the provider
		PersonalInfoActivity screen = open();
		PersonalRoute.row(screen.getWindow().getDecorView(), "头像").performClick();
		((PhotoDialog) ShadowDialog.getLatestDialog()).getItemView(0).performClick(); // 拍照
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		// A 400 x 300 photo is wider than it is tall, so the square crop can be told apart from it
		// by width.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// left open: closing a descriptor needs java.io opened to Robolectric, which this JVM is not
		OutputStream out = screen.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The JPEG goes to the uri that the camera intent named in EXTRA_OUTPUT, which is where
		// the screen reads it from.
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.flush();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

		// Receiving the photo makes the screen start CropImageActivity for a result.
		Intent cropping = shadowOf(screen).getNextStartedActivityForResult().intent;
		CropImageActivity crop = PersonalRoute.start(cropping);
		crop.findViewById(R.id.btn_crop).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap cropped = shadowOf(crop).getResultIntent().getParcelableExtra("extra-data");
		// The crop result is square whatever the photo's shape.
		assertEquals(cropped.getWidth(), cropped.getHeight());
		// The crop activity's own result intent, with the bitmap in "extra-data", is handed back
		// to the profile screen.
		shadowOf(screen).receiveResult(cropping, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

		// The image url is saved once the upload is done; the image is then read back from that
		// url.
		StandIn.await(() -> !TextUtils.isEmpty(MedfyPreferences.getInstance().getImageUrl(uid)));
		BufferedImage uploaded = ImageIO.read(new URL(MedfyPreferences.getInstance().getImageUrl(uid)));
		assertEquals(cropped.getWidth(), uploaded.getWidth()); // what was cropped, not the whole photo
	}
}
