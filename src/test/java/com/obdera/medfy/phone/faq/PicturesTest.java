package com.obdera.medfy.phone.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.ImageItem;
import com.obdera.medfy.phone.faq.ui.ImageGridActivity;
import com.obdera.medfy.phone.faq.ui.PicActivity;
import com.obdera.medfy.phone.faq.view.WjArticleFooterView;

/** Pictures for a reply: the album (PicActivity, ImageGridActivity) hands its picks to the reply bar, five at most. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** The topic page whose reply bar took the album's picks: six tapped, five taken. */
	private static Activity pickSix() throws Exception {
		// The bar's list is static: a fresh app starts with it empty.
		WjArticleFooterView.lists.clear();
		Activity page = Faq.openTopic(Faq.openTab(), 2);
		page.findViewById(R.id.addimg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.localimg_Button).performClick();
		Intent albums = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(PicActivity.class.getName(), albums.getComponent().getClassName());
		Activity pic = Faq.start(albums);

		// An album of six, as PicActivity opens it with its flag.
		ArrayList<ImageItem> album = new ArrayList<ImageItem>();
		for (int i = 0; i < 6; i++) {
			ImageItem item = new ImageItem();
			item.imageId = String.valueOf(i);
			item.imagePath = Faq.picture("album" + i + ".png").getPath();
			album.add(item);
		}
		Activity grid = Faq.start(new Intent(pic, ImageGridActivity.class).putExtra("imagelist", album)
				.putExtra("flag", albums.getIntExtra("flag", 0)));
		GridView pictures = grid.findViewById(R.id.gridview);
		Faq.rows(pictures);
		for (int i = 0; i < 6; i++) {
			pictures.getChildAt(i).findViewById(R.id.image).performClick();
		}
		Faq.idle(100);
		assertEquals("亲，一次最多上传5张图片|", Faq.toast());
		grid.findViewById(R.id.actionButton).performClick();
		assertTrue(pic.isFinishing() && grid.isFinishing());
		return page;
	}

	@Test
	public void picksUpToFivePicturesForTheReplyBar() throws Exception {
		Activity page = pickSix();

		// Five picks, then the placeholder tile.
		assertEquals(6, WjArticleFooterView.lists.size());
		assertEquals(null, WjArticleFooterView.lists.get(5).getPath());
		page.findViewById(R.id.addimg).performClick();
		assertEquals("亲，一次最多上传5张图片|", Faq.toast());
	}

	@Test
	public void removesAPictureFromTheReplyBar() throws Exception {
		Activity page = pickSix();
		String second = WjArticleFooterView.lists.get(1).getPath();
		AdapterView<?> strip = page.findViewById(R.id.reply_listview);
		strip.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		Faq.idle(100);
		assertEquals(5, WjArticleFooterView.lists.size());
		assertEquals(second, WjArticleFooterView.lists.get(0).getPath());
	}
}
