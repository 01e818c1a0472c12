package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.ui.ControlSafeActivity;
import com.obdera.medfy.phone.health.ui.SafeProtectedActivity;

/** 管理: a tool dragged to another place and one hidden, then shown again, as the 发现 grid lists them. */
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

	@Test
	public void editedOrderAndVisibilityReachTheGrid() throws Exception {
		SafeProtectedActivity grid = HealthRoute.discovery();
		grid.findViewById(R.id.actionButton).performClick();
		Intent manage = shadowOf(grid).getNextStartedActivity();
		// Drawn, so that the dragged cells have places on the screen.
		ControlSafeActivity editor = Robolectric.buildActivity(ControlSafeActivity.class, manage).setup().get();
		GridView shown = (GridView) editor.findViewById(R.id.controlshow_gridview);
		View first = shown.getChildAt(0), second = shown.getChildAt(1);
		touch(shown, MotionEvent.ACTION_DOWN, first);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		touch(shown, MotionEvent.ACTION_MOVE, second);
		touch(shown, MotionEvent.ACTION_UP, second);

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
	}
}
