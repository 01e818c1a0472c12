package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.ui.BabyPhotoTopicsActivity;
import com.obdera.medfy.phone.health.ui.CommonSafePeriodActivity;

/** A category's editor and Q&A forums, and the baby album, each listing the stand-in's topics. */
@RunWith(RobolectricTestRunner.class)
public class TopicListsTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** The topic titles a list shows. */
	static List<String> titles(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			View title = row.findViewById(R.id.bbs_listitem_title);
			if (title != null) {
				titles.add(((TextView) title).getText().toString());
			}
		}
		return titles;
	}

	@Test
	public void categoryShowsItsEditorAndQuestionForums() throws Exception {
		CommonSafePeriodActivity skin = HealthRoute.start(HealthRoute.tap(HealthRoute.discovery(), "美肤攻略"));
		StandIn.await(() -> !titles(skin, R.id.frame_listview_bjbbs).isEmpty());
		assertEquals("[排卵试纸使用方法]", titles(skin, R.id.frame_listview_bjbbs).toString());
		skin.findViewById(R.id.froum_luntan).performClick();
		StandIn.await(() -> !titles(skin, R.id.frame_listview_bbs).isEmpty());
		assertEquals("[月经推迟一周正常吗]", titles(skin, R.id.frame_listview_bbs).toString());
	}

	@Test
	public void babyAlbumListsForum483() throws Exception {
		BabyPhotoTopicsActivity album = HealthRoute.start(HealthRoute.tap(HealthRoute.discovery(), "宝宝相册"));
		StandIn.await(() -> !titles(album, R.id.frame_listview_bjbbs).isEmpty()
				|| !titles(album, R.id.frame_listview_bbs).isEmpty());
		List<String> shown = titles(album, R.id.frame_listview_bjbbs);
		shown.addAll(titles(album, R.id.frame_listview_bbs));
		assertTrue(shown.toString(), shown.contains("宝宝满月照"));
	}
}
