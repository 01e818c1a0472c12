/*
 * Drives the health area's forum screens through Robolectric. Each test opens a category or the
 * baby album from the discovery grid with HealthRoute, waits for the lists to fill, and reads the
 * topic titles out of the rows the adapters build. The helpers titles and shown turn a ListView
 * into its title texts, which the tests compare with the topics StandIn serves. The album test
 * logs in through the login result, posts a photo topic, and checks that the topic then appears in
 * the user's own list.
 */
package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.faq.ui.PicActivity;
import com.obdera.medfy.phone.faq.ui.PostActivity;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.health.ui.BabyPhotoTopicsActivity;
import com.obdera.medfy.phone.health.ui.CommonSafePeriodActivity;
import com.obdera.medfy.phone.login.LoginActivity;

/** A category's editor and Q&A forums, and the baby album, each listing the stand-in's topics; my album lists only my own; adding a baby photo. */
@RunWith(RobolectricTestRunner.class)
public class TopicListsTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** The topic titles a list shows. */
	static List<String> titles(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<>();
		// The null check makes a list whose adapter is not yet set read as empty, so the awaits
		// that poll this helper keep waiting instead of throwing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh with no recycled view, just as the list would inflate it.
			View row = adapter.getView(i, null, list);
			View title = row.findViewById(R.id.bbs_listitem_title);
			// Rows without the title view, such as a header or footer, are skipped, so the result
			// holds only topic titles.
			if (title != null) {
				titles.add(((TextView) title).getText().toString());
			}
		}
		return titles;
	}

	/** The topic titles of the lists the screen shows. */
	static List<String> shown(Activity screen) {
		List<String> titles = new ArrayList<>();
		for (int listId : new int[] { R.id.frame_listview_bjbbs, R.id.frame_listview_bbs }) {
			// A hidden list is left out, so the result matches only what the user sees; one helper
			// therefore serves both tabs of the screen.
			if (screen.findViewById(listId).getVisibility() == View.VISIBLE) {
				titles.addAll(titles(screen, listId));
			}
		}
		return titles;
	}

	@Test
	public void categoryShowsItsEditorAndQuestionForums() throws Exception {
		CommonSafePeriodActivity skin = HealthRoute.start(HealthRoute.tap(HealthRoute.discovery(), "美肤攻略"));
		// The editor list fills after a background load, so the test waits until it has a title
		// before comparing.
		StandIn.await(() -> !titles(skin, R.id.frame_listview_bjbbs).isEmpty());
		assertEquals("[排卵试纸使用方法]", titles(skin, R.id.frame_listview_bjbbs).toString());
		// The click switches to the question forum, whose list fills only after this.
		skin.findViewById(R.id.froum_luntan).performClick();
		StandIn.await(() -> !titles(skin, R.id.frame_listview_bbs).isEmpty());
		assertEquals("[月经推迟一周正常吗]", titles(skin, R.id.frame_listview_bbs).toString());

		ListView questions = (ListView) skin.findViewById(R.id.frame_listview_bbs);
		// A row without a title view can come first, so the loop walks forward to the first topic
		// row and the click below hits a real topic.
		int row = 0;
		while (questions.getAdapter().getView(row, null, questions).findViewById(R.id.bbs_listitem_title) == null) {
			row++;
		}
		// The row index is passed as both position and id; the click is expected to start the
		// article screen for a result.
		questions.performItemClick(questions.getAdapter().getView(row, null, questions), row, row);
		ShadowActivity.IntentForResult article = shadowOf(skin).getNextStartedActivityForResult();
		assertEquals(WjArticleActivity.class.getName(), article.intent.getComponent().getClassName());
		assertEquals(100, article.requestCode);
		// The clicked topic travels as a Parcelable extra under the key "topic", and its title
		// must match the row's.
		assertEquals("月经推迟一周正常吗", ((TopicItem) article.intent.getParcelableExtra("topic")).getTopicTitle());
	}

	@Test
	public void babyAlbumListsForum483() throws Exception {
		BabyPhotoTopicsActivity album = HealthRoute.start(HealthRoute.tap(HealthRoute.discovery(), "宝宝相册"));
		// The album's topics may land in either list, so the wait ends when either one has rows,
		// and both are merged below.
		StandIn.await(() -> !titles(album, R.id.frame_listview_bjbbs).isEmpty()
				|| !titles(album, R.id.frame_listview_bbs).isEmpty());
		List<String> shown = titles(album, R.id.frame_listview_bjbbs);
		shown.addAll(titles(album, R.id.frame_listview_bbs));
		// contains is used rather than equals, since other topics may share the list; the failure
		// message prints the whole list.
		assertTrue(shown.toString(), shown.contains("宝宝满月照"));
	}

	@Test
	public void myAlbumNeedsLoginAndPhotosComeFromThePicker() throws Exception {
		BabyPhotoTopicsActivity album = HealthRoute.start(HealthRoute.tap(HealthRoute.discovery(), "宝宝相册"));
		// Without a login, the own-album button starts LoginActivity for a result instead of
		// switching lists.
		album.findViewById(R.id.froum_luntan).performClick(); // 我的宝贝相册
		ShadowActivity.IntentForResult login = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(0, login.requestCode);
		// The login is done directly through Shell, and the length check only confirms a non-empty
		// result before the login screen's reply is faked.
		assertTrue(Shell.login("baby_user", "secret1").length() > 0);
		// Delivers RESULT_OK for the login request, so the album reacts as if the login screen had
		// returned.
		shadowOf(album).receiveResult(login.intent, Activity.RESULT_OK, null);
		StandIn.settle();
		// Drains the activities the login result started, so that the later null check sees only
		// what the tab click starts.
		while (shadowOf(album).getNextStartedActivity() != null) {
			// the login's own screens
		}
		StandIn.settle();
		// A freshly logged-in user has posted nothing, so the own list shows no titles.
		assertEquals("[]", shown(album).toString()); // a new user's album: nothing of others
		album.findViewById(R.id.froum_luntan).performClick();
		// Once logged in, the same click starts no activity.
		assertNull(shadowOf(album).getNextStartedActivity());

		album.findViewById(R.id.askButton).performClick();
		// The ask button opens a dialog, and its local-image button leads on to the picker.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.localimg_Button).performClick();
		Intent picker = shadowOf(album).getNextStartedActivity();
		assertEquals(PicActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(5, picker.getIntExtra("flag", 0));

		// The album's picker ends in a post to forum 483 (ImageGridActivity's intent); the album then lists it.
		PostActivity post = HealthRoute.start(new Intent(album, PostActivity.class).putExtra("forumid", "483").putExtra("forumtitle", "宝贝相册"));
		((EditText) post.findViewById(R.id.bbs_post_content)).setText("宝宝百天照");
		// The toast count is taken before the click, so the wait below counts only toasts from
		// this post.
		int toasts = ShadowToast.shownToastCount();
		post.findViewById(R.id.actionButton).performClick();
		StandIn.await(() -> ShadowToast.shownToastCount() > toasts + 1); // 闪电发布中..., then the outcome
		// Switching to the own list again reloads it, and it should now hold just the new post.
		album.findViewById(R.id.froum_luntan).performClick();
		StandIn.settle();
		assertEquals("[宝宝百天照]", shown(album).toString());
	}
}
