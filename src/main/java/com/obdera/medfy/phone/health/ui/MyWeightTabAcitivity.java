/*
 * Hosts two activities, a daily plan and a tips list, as tabs, and switches between them by
 * tapping a title or by swiping horizontally. createTab builds each tab and records its title view
 * in tabTextViews in creation order. highlightTab relies on that order matching the tab index.
 * currentTab is shared by the click handlers and the fling handler, and every switch re-colors the
 * titles.
 */
package com.obdera.medfy.phone.health.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdera.medfy.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的计划TAB分类
 */
public class MyWeightTabAcitivity extends TabActivity{

	TabHost tabHost;
	int currentTab = 0;
	public List<TextView> tabTextViews = new ArrayList<TextView>();
	/**
	 * Index of the last tab. With two tabs, it is the wrap point for swipes in both directions.
	 */
	private static int lastTabIndex = 1; // 标签页位置
	private GestureDetector gestureDetector;
	View.OnTouchListener touchListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.nvren_lostweight_main_plan);

		setupTabs();
		// dispatchTouchEvent feeds every touch to this detector before the child views see it.
		gestureDetector = new GestureDetector(new SwipeGestureListener());
		touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
	}

	private void setupTabs() {
		tabHost = getTabHost();

		createTab("每日计划", 0, MyweightPlanActivity.class);
		createTab("减肥秘籍", 0, WeightPlanListActivity.class);

	}

	private View createTab(final String title, int drawableId,
			Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);

		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + title);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.nvren_mainactivity_tab_item, getTabWidget(), false);
		TextView tabTitle = ((TextView) tabIndicator
				.findViewById(R.id.tab_item_image));

		tabTitle.setText(title);
		// Only the first tab's title starts highlighted, matching the tab TabHost shows first.
		if("每日计划".equals(title)){
			tabTitle.setTextColor(getResources().getColor(R.color.textcolor5));
		}
		tabTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab is chosen by title text, so a tab whose title differs from the first
				// one's always maps to index 1.
				if("每日计划".equals(title)){
					tabHost.setCurrentTab(0);
				}else{
					tabHost.setCurrentTab(1);
				}
				currentTab = tabHost.getCurrentTab();
				highlightTab(tabHost.getCurrentTab());
			}
		});
		tabTextViews.add(tabTitle);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
		return tabIndicator;
	}

	private void highlightTab(int currentTab) {
		for (int i = 0; i < tabTextViews.size(); i++) {
			TextView t = tabTextViews.get(i);
			if (currentTab == i) {
				t.setTextColor(getResources().getColor(R.color.textcolor5));
			} else {
				t.setTextColor(getResources().getColor(R.color.textcolor6));
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When a fling is recognised, the event is turned into a cancel. Child views then drop the
		// press instead of treating it as a click.
		if (gestureDetector.onTouchEvent(event)) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}

	class SwipeGestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Thresholds are in pixels: more than 250 vertically is ignored, and a swipe needs
			// more than 120 horizontally at over 200 px/s. Any exception ends in false.
			try {
				// when sliding up and down, do nothing
				if (Math.abs(e1.getY() - e2.getY()) > 250)
					return false;

				// from right to left slide
				if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200)
				{
					// Right-to-left on the last tab wraps to 0. Otherwise it moves to tab 1, which
					// with two tabs equals currentTab + 1.
					if (currentTab == lastTabIndex) {
						currentTab = 0;
						tabHost.setCurrentTab(0);
						highlightTab(tabHost.getCurrentTab());
					} else {
						currentTab++;
						tabHost.setCurrentTab(1);
						highlightTab(tabHost.getCurrentTab());
					}
					Log.i("test", "right==" + currentTab); 
					return true;

				} else if (e2.getX() - e1.getX() > 120
						&& Math.abs(velocityX) > 200)// from left to right
				{
					// Left-to-right on tab 0 wraps to the last tab, so swiping either way on two
					// tabs toggles between them.
					if (currentTab == 0) {
						currentTab = lastTabIndex;
					} else {
						currentTab--;
					}
					Log.i("test", "left==" + currentTab);
					tabHost.setCurrentTab(currentTab);
					highlightTab(tabHost.getCurrentTab());
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
