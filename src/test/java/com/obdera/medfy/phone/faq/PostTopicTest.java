package com.obdera.medfy.phone.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;
import com.obdera.medfy.phone.faq.ui.MagnifyImageActivity;
import com.obdera.medfy.phone.faq.ui.PostActivity;

/** 提问: a topic with a picture, from the 问答 tab to the forum and back to its page. */
@RunWith(RobolectricTestRunner.class)
public class PostTopicTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void postsATopicWithAPicture() throws Exception {
		Faq.login("asker1");
		Activity tab = Faq.openTab();
		tab.findViewById(R.id.actionButton).performClick();
		Intent ask = shadowOf(tab).getNextStartedActivity();
		assertEquals("164", ask.getStringExtra("forumid"));
		PostActivity post = (PostActivity) Faq.start(ask);

		// The picture as the album's 完成 hands it over (ImageGridActivity, flag 1).
		File file = Faq.picture("pic.png");
		AddUploadImage image = new AddUploadImage();
		image.setPath(file.getPath());
		image.setUri(Uri.fromFile(file));
		PostActivity.uploadImages.add(PostActivity.uploadImages.size() - 1, image);
		((EditText) post.findViewById(R.id.bbs_post_content)).setText("孕前需要补叶酸吗");
		int toasts = ShadowToast.shownToastCount();
		post.findViewById(R.id.actionButton).performClick();
		assertTrue(post.isFinishing());

		// Server time, the picture's upload, then createtopic: 闪电发布中..., then the outcome.
		StandIn.await(() -> ShadowToast.shownToastCount() > toasts + 1);
		Faq.idle(500);
		// The forum lists it next, with the uploaded picture.
		Activity again = Faq.openTab();
		Faq.idle(500);
		ListView list = again.findViewById(R.id.answer_xlistview);
		String shown = Faq.rows(list);
		assertTrue(shown, shown.contains("孕前需要补叶酸吗"));

		// Its page puts the picture into the text, and a tap on it magnifies it.
		Activity page = Faq.openTopic(again, 2);
		ListView replies = page.findViewById(R.id.listview_replies);
		Faq.rows(replies);
		ViewGroup content = replies.findViewById(R.id.content_layout);
		assertTrue(Faq.texts(content), Faq.texts(content).contains("孕前需要补叶酸吗"));
		View picture = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			picture = content.getChildAt(i) instanceof ImageView ? content.getChildAt(i) : picture;
		}
		picture.performClick();
		assertEquals(MagnifyImageActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
