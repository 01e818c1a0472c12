/*
 * Checks three screens: the large picture view, which closes on a tap and shows a toast when it
 * has no address; the in-app web page, which loads its url and loads followed links into the same
 * WebView; and a topic page's screenshot shared by SMS. Addresses are built from the app's baseurl
 * property. Faq.start launches each screen, Faq.toast reads the latest toast and Faq.topWindow
 * finds the share window.
 */
package com.obdera.medfy.phone.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.faq.ui.MagnifyImageActivity;
import com.obdera.medfy.phone.faq.ui.OpenLinkActivity;

import uk.co.senab.photoview.PhotoView;

/** A topic's picture opened large (MagnifyImageActivity), a link in a topic (OpenLinkActivity), a page's screenshot shared. */
@RunWith(RobolectricTestRunner.class)
public class ImageAndLinkTest {

	@Rule
	public StandIn standIn = new StandIn();

	private static String base() {
		return ConfigManager.getInstance().getProperty("baseurl");
	}

	@Test
	public void showsAPictureLargeAndATapClosesIt() throws Exception {
		// A picture of a topic as the forum lists it, tapped on the topic page.
		ImgUrl picture = new ImgUrl();
		picture.setImage_url(base() + "/images/topic601_0.png");
		picture.setOrig_url(base() + "/images/topic601_0_orig.png");
		picture.setOrig_w(960);
		picture.setOrig_h(640);
		Activity large = Faq.start(new Intent(RuntimeEnvironment.getApplication(), MagnifyImageActivity.class)
				.putExtra("imgUrl", picture));
		PhotoView photo = large.findViewById(R.id.photoView);
		// The tap listener is called directly at the photo's centre, given in relative
		// coordinates, instead of through touch events.
		photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
		// isFinishing shows that finish() was called; the screen is not destroyed here.
		assertTrue(large.isFinishing());

		// A picture without any address.
		Faq.start(new Intent(RuntimeEnvironment.getApplication(), MagnifyImageActivity.class).putExtra("path", ""));
		// With an empty path and no imgUrl extra, the screen must show this toast.
		assertEquals("对不起，图片不存在", Faq.toast());
	}

	@Test
	public void opensALinkAndFollowsLinksInPlace() throws Exception {
		String url = base() + "/pages/checkup.html";
		Activity link = Faq.start(new Intent(RuntimeEnvironment.getApplication(), OpenLinkActivity.class).putExtra("url", url));
		WebView web = link.findViewById(R.id.webview);
		// The shadow records the last url given to loadUrl, so this proves the url extra is loaded
		// at start.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		String next = base() + "/pages/vaccine.html";
		// The client's override is called as a tapped link would call it; the next check shows the
		// link was loaded into this WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void sharesAScreenshotOfATopicPage() throws Exception {
		// Faq.openTopic taps row 2 of the tab's list and waits for the topic and its replies.
		Activity page = Faq.openTopic(Faq.openTab(), 2);
		page.findViewById(R.id.share_tv).performClick();
		Intent open = shadowOf(page).getNextStartedActivity();
		// The share screen must be started with code 2.
		assertEquals(2, open.getIntExtra("code", 0));
		Activity share = Faq.start(open);
		// A drawable on the image view shows a screenshot was handed over.
		assertNotNull(((ImageView) share.findViewById(R.id.screenshot_img)).getDrawable());

		share.findViewById(R.id.actionButton).performClick();
		// The share choices open in their own window, so the last window's view is searched
		// instead of the activity's.
		Faq.topWindow().findViewById(R.id.message_share).performClick();
		Intent sms = shadowOf(share).getNextStartedActivity();
		// ACTION_SENDTO with an sms_body extra is how the messaging app receives its text; the
		// body must equal share_content.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(share.getString(R.string.share_content), sms.getStringExtra("sms_body"));
	}
}
