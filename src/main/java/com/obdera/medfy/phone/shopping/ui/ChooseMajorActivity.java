/*
 * The course-selection centre. It starts with a ShoppingMajorFragment listing majors and routes
 * each selection through onMajorSelected. A major id of 0 pushes a MajorAreaListFragment onto the
 * back stack and retitles the bar. Any other id opens ChooseSubjectAndCourseActivity. pageState is
 * 1 while the area list is shown and 0 otherwise, and onBackPressed uses it to restore the title.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.shopping.util.ShoppingNavigator;
import com.obdera.medfy.phone.shopping.util.ShoppingToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 用来显示查询专业目录,教学点目录,科目和科目下的课程
 */
public class ChooseMajorActivity extends
		BaseShoppingCartTitleActivity implements
		ShoppingMajorFragment.OnMajorSelectListener {
	private MajorAreaListFragment majorFragment;
	private int pageState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar.setTitle("选课中心");
		titleBar.showAboutButton();
		// 帮助
		titleBar.setBtnAboutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtils
						.isNetworkAvailable(getApplicationContext())) {
					ShoppingNavigator.openChatWeb(getApplicationContext());
				} else {
					ShoppingToast.showWarning(getApplicationContext(),
							ShoppingToast.WarningType.NET_WARN);
				}
			}
		});
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// After recreation the fragment is found by its tag, and this new activity instance is
		// bound to it again as the listener.
		ShoppingMajorFragment shoppingFragment = (ShoppingMajorFragment) getSupportFragmentManager()
				.findFragmentByTag("ShoppingMajorFragment");
		if (shoppingFragment == null) {
			shoppingFragment = new ShoppingMajorFragment(); // 默认展示全部专业列表
			shoppingFragment.setOnMajorSelectListener(this);
			getSupportFragmentManager().beginTransaction().add(R.id.container,
					shoppingFragment, "ShoppingMajorFragment").commitAllowingStateLoss();
		} else {
			shoppingFragment.setOnMajorSelectListener(this);
		}
	}

	@Override
	public void onMajorSelected(int majorId, String majorName) {
		if (majorId == 0) { // 专业细分
			// While the area list is showing, a second selection of id 0 is ignored, so the list
			// is never stacked twice.
			if (pageState != 1) {
				if (majorFragment == null) {
					majorFragment = new MajorAreaListFragment();
				}

				Bundle bundle = new Bundle();
				bundle.putInt("MajorId", majorId);
				bundle.putString("MajorName", majorName);
				majorFragment.setArguments(bundle);

				getSupportFragmentManager().beginTransaction().add(R.id.container,
						majorFragment).addToBackStack((String) null).commitAllowingStateLoss();
				titleBar.setTitle(majorName);
				pageState = 1;
			}
		} else { // 课程
			Intent subject_intent = new Intent(getApplicationContext(),
					ChooseSubjectAndCourseActivity.class);
			// The int extra "Major_Id" is the key that ChooseSubjectAndCourseActivity reads with
			// getIntExtra.
			subject_intent.putExtra("Major_Id", majorId);
			subject_intent.putExtra("Major_Name", majorName);
			startActivity(subject_intent);
		}
	}

	@Override
	public void onBackPressed() {
		// With the area list showing, back only pops it, so the title is reset and no event is
		// logged. The event is logged only when back leaves the activity.
		if (pageState == 1) {
			titleBar.setTitle("选课中心");
			pageState = 0;
		} else {
			MobclickAgent.onEvent(this, "Coursecenter_Return");
		}
		super.onBackPressed();
	}
}
