package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.entity.SafeData;
import com.obdera.medfy.phone.health.ui.ControlSafeActivity;
import com.obdera.medfy.phone.health.ui.SafeProtectedActivity;

/** 管理: tools dragged to other places and one hidden, then shown again, as the 发现 grid lists them. */
@RunWith(RobolectricTestRunner.class)
public class ControlSafeTest {

	@Rule
	public StandIn standIn = new StandIn();

	private static void touch(GridView grid, int action, View cell) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
		grid.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Long-presses the cell at from and drags it onto the cell at to. */
	private static void drag(GridView grid, int from, int to) {
		View cell = grid.getChildAt(from), target = grid.getChildAt(to);
		touch(grid, MotionEvent.ACTION_DOWN, cell);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		touch(grid, MotionEvent.ACTION_MOVE, target);
		touch(grid, MotionEvent.ACTION_UP, target);
	}

	/** The first four titles of a grid. */
	private static String firstFour(GridView grid) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			titles.add(((SafeData) grid.getAdapter().getItem(i)).getTitle());
		}
		return titles.toString();
	}

	private static ControlSafeActivity editor() throws Exception {
		SafeProtectedActivity grid = HealthRoute.discovery();
		grid.findViewById(R.id.actionButton).performClick();
		// Drawn, so that the dragged cells have places on the screen.
		return Robolectric.buildActivity(ControlSafeActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
	}

	@Test
	public void editedOrderAndVisibilityReachTheGrid() throws Exception {
		ControlSafeActivity editor = editor();
		GridView shown = (GridView) editor.findViewById(R.id.controlshow_gridview);
		drag(shown, 0, 1);

		shown.performItemClick(null, 2, 2);
		editor.findViewById(R.id.isshow_tv).performClick(); // 隐藏选中
		List<String> titles = DiscoveryGridTest.titles(HealthRoute.discovery());
		assertEquals("[魔鬼身材, 健康测试, 经期健康]", titles.subList(0, 3).toString());
		assertFalse(titles.contains("预产期计算器"));

		editor.findViewById(R.id.hide_tv).performClick();
		GridView hidden = (GridView) editor.findViewById(R.id.controlhide_gridview);
		hidden.performItemClick(null, 0, 0);
		editor.findViewById(R.id.isshow_tv).performClick(); // 显示选中
		titles = DiscoveryGridTest.titles(HealthRoute.discovery());
		assertEquals("[魔鬼身材, 健康测试, 预产期计算器]", titles.subList(0, 3).toString());

		// Dragged over several cells, each one step at a time as the adapter moves it.
		editor = editor();
		shown = (GridView) editor.findViewById(R.id.controlshow_gridview);
		drag(shown, 0, 3); // one row down
		assertEquals("[健康测试, 预产期计算器, 经期健康, 魔鬼身材]", firstFour(shown));
		assertEquals(firstFour(shown), DiscoveryGridTest.titles(HealthRoute.discovery()).subList(0, 4).toString());
		drag(shown, 3, 1); // two cells back up
		assertEquals("[健康测试, 魔鬼身材, 预产期计算器, 经期健康]", firstFour(shown));
		editor.findViewById(R.id.finishButton).performClick();
		assertEquals(firstFour(shown), DiscoveryGridTest.titles(HealthRoute.discovery()).subList(0, 4).toString());
	}
}
