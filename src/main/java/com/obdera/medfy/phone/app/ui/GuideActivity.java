/*
 * Shows a four-page swipeable introduction and, when the button on its last page is pressed, moves
 * on. Logged-out users go to the activity class passed in the "goto_activity" extra. Logged-in
 * users first have their subjects loaded and saved locally, then land on TabMainActivity. The
 * base-class hooks share state through fields: initData builds the pages, initViews finds the
 * pager, and initListeners and initEvents then use both.
 */
package com.obdera.medfy.phone.app.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.adapter.ViewListPagerAdapter;
import com.obdera.medfy.phone.app.request.ListLoader;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.widget.GuideView;
import com.obdera.medfy.phone.course.entity.CourseInfo;
import com.obdera.medfy.phone.course.db.CourseTimeHelper;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {

	private ViewPager viewPager;
	private List<View> pages;
	/**
	 * Activity class started for logged-out users, read from the launching intent in initData.
	 */
	private Class<?> gotoActivity;
	/**
	 * Kept as a field because only this last page gets a button, and initListeners attaches the
	 * click handler to it.
	 */
	private GuideView lastGuideView;

	@Override
	protected void initContentView() {
		setContentView(R.layout.guide_layout);
	}

	@Override
	protected void initData() {
		gotoActivity = (Class<?>) getIntent().getSerializableExtra(
				"goto_activity");
		GuideView gv01 = new GuideView(this);
		gv01.setMiddleView(R.drawable.guide01_middle);
		// The indexes passed to setPoint run from 0 to 3, in the same order the views are added to
		// pages below.
		gv01.setPoint(0, R.drawable.point_selected);
		GuideView gv02 = new GuideView(this);
		gv02.setMiddleView(R.drawable.guide02_middle);
		gv02.setPoint(1, R.drawable.point_selected);
		GuideView gv03 = new GuideView(this);
		gv03.setMiddleView(R.drawable.guide03_middle);
		gv03.setPoint(2, R.drawable.point_selected);
		lastGuideView = new GuideView(this);
		lastGuideView.setMiddleView(R.drawable.guide04_middle);
		lastGuideView.setPoint(3, R.drawable.point_selected);
		lastGuideView.setButton(R.drawable.guide_button_bg_selector);
		pages = new ArrayList<View>();
		pages.add(gv01);
		pages.add(gv02);
		pages.add(gv03);
		pages.add(lastGuideView);
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
	}

	@Override
	protected void initListeners() {
		// Relies on initData having run first, since lastGuideView is created there.
		lastGuideView.setOnButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoNextPage();
			}
		});
	}

	@Override
	protected void initEvents() {
		ViewListPagerAdapter adapter = new ViewListPagerAdapter(pages);
		viewPager.setAdapter(adapter);
	}

	@Override
	protected void releaseResources() {

	}

	/***
	 * 跳转下一页
	 */
	private void gotoNextPage() {
		if (PageExtra.isLogin()) {
			loadSubjects();
		} else {
			startActivity(new Intent(this, gotoActivity));
			// Finishing removes the guide from the back stack, so Back from the next screen does
			// not return here.
			finish();
		}
	}

	/**
	 * 加载科目数据并进入主页
	 * */
	public void loadSubjects() {
		final ListLoader<CourseInfo> loader = new ListLoader<CourseInfo>(DataType.Subject);
		
		// Every outcome starts TabMainActivity and finishes. They differ only in the buy flag,
		// which is set true only when the list holds at least one subject.
		loader.setCallback(new LoadCallback() {
			@Override
			public void onError(Throwable exc) {
				PageExtra.setBuy(false);
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this, TabMainActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onSuccess() {
				List<CourseInfo> list = loader.getData();
				if (list != null && list.size() > 0) {
					// All subjects are saved in one transaction; with three subjects, saveSubject
					// runs three times with the same uid. An exception in the loop is caught, so
					// setTransactionSuccessful is skipped, and endTransaction in finally still
					// closes the transaction.
					DatabaseHelper.getInstance().beginTransaction();
					try {
						for (CourseInfo item : list) {
							CourseTimeHelper.saveSubject(item.getId(),PageExtra.getUid(), true);
						}
						DatabaseHelper.getInstance().setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						DatabaseHelper.getInstance().endTransaction();
					}
					PageExtra.setBuy(true);
					Intent intent = new Intent();
					intent.setClass(GuideActivity.this, TabMainActivity.class);
					startActivity(intent);
					finish();
				} else {
					PageExtra.setBuy(false);
					Intent intent = new Intent();
					intent.setClass(GuideActivity.this, TabMainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		loader.load();
	}

}
