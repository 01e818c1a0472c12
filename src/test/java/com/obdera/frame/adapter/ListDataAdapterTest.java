/*
 * Loads the REQUEST_RECOMMEND list from Backend into a ListDataAdapter subclass and checks the
 * item count and the row text bindView sets for the second item.
 */
package com.obdera.frame.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.frame.data.DataSource;
import com.obdera.frame.extra.ItemHolder2;
import com.obdera.frame.model.FrameInfo;
import com.obdera.frame.request.RequestType;

/** The recommended-apps list as RecommendAdapter builds it: REQUEST_RECOMMEND parsed by its registered parser. */
@RunWith(RobolectricTestRunner.class)
public class ListDataAdapterTest {
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Each row is a bare TextView showing the item's type, which keeps the binding easy to check.
	 */
	static class Apps extends ListDataAdapter<FrameInfo> {
		Apps(Context context) {
			super(context, new DataSource<FrameInfo>(RequestType.REQUEST_RECOMMEND));
		}

		@Override
		protected ItemHolder2 createHolder() {
			return new ItemHolder2<Object, Object>(new TextView(context)) {
			};
		}

		@Override
		protected void bindView(ItemHolder2 h, FrameInfo item) {
			((TextView) h.getView()).setText(item.getType());
		}
	}

	@Test
	public void recommendedAppsAreLoadedIntoTheList() throws Exception {
		final Apps adapter = new Apps(RuntimeEnvironment.getApplication());
		// load returns before the data arrives, so the test waits until the adapter has items; two
		// are expected.
		adapter.dataSource.load();
		StandIn.await(() -> adapter.getCount() > 0);

		assertEquals(2, adapter.getCount());
		TextView row = (TextView) adapter.getView(1, null, null);
		assertEquals("题库练习", row.getText().toString());
		// getMd5 of the second item is expected to hold its image URL.
		assertEquals("http://127.0.0.1:18090/images/questionbank.png", ((FrameInfo) adapter.getItem(1)).getMd5());
	}
}
