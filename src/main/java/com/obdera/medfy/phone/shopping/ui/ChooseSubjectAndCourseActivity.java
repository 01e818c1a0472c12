/*
 * Shows the subjects and courses of one major in a ChooseSubjectAndCourseFragment and forwards
 * cart-count changes to that fragment and to the title bar. When the login state changes, it shows
 * a loading dialog and reloads the subject list with a ListLoader. On success it swaps in a new
 * fragment; on error it asks the current one to refresh. The destroyed flag stops callbacks that
 * arrive after onDestroy from touching the dialog or fragments.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.os.Bundle;
import android.view.View;

import com.obdera.frame.data.LoadCallback;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.ListLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 用来显示查询专业目录,教学点目录,科目和科目下的课程
 */
public class ChooseSubjectAndCourseActivity extends BaseShoppingCartTitleActivity {
	private boolean destroyed = false;
	private ChooseSubjectAndCourseFragment subjectFragment;
	/**
	 * The intent's "Major_Id", 90178 when it has none.
	 */
	private int majorId = 90178;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		majorId = getIntent().getIntExtra("Major_Id", majorId);
		titleBar.setTitle("选课中心");
		// On first creation a fragment is built. After recreation the fragment manager has already
		// restored one, so it is fetched from the container instead of being added twice.
		if (savedInstanceState == null) {
			subjectFragment = new ChooseSubjectAndCourseFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("Major_Id", majorId);
			subjectFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.container, subjectFragment).commitAllowingStateLoss();
		} else {
			subjectFragment = (ChooseSubjectAndCourseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleBar.showCartButton();
	}

	/**
	 * 登录状态变化
	 */
	@Override
	protected void onLoginStateChanged() {
		super.onLoginStateChanged();
		// The dialog is hidden again in both load callbacks and in onDestroy.
		showLoadingDialog("正在更新数据");
		loadSubjects();
	}

	/**
	 * 购物车商品数变化
	 */
	@Override
	protected void onCartCountChanged(int count) {
		subjectFragment.setSelectedCount(count);
		titleBar.updateCartCount();
	}

	public void loadSubjects() {
		ListLoader loader = new ListLoader<>(DataType.Subject);
		loader.setLoadCallback(new LoadCallback() {

			@Override
			public void onSuccess() {
				// A load that completes after onDestroy returns here without touching the UI.
				if (getApplicationContext() == null || destroyed) {
					return;
				}
				hideLoadingDialog();
				if (subjectFragment != null) {
					// The old fragment is removed and a new one added with the same major id, so
					// the list is rebuilt by a new instance after a successful load.
					getSupportFragmentManager().beginTransaction().remove(subjectFragment).commitAllowingStateLoss();
				}
				subjectFragment = null;
				subjectFragment = new ChooseSubjectAndCourseFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("Major_Id", majorId);
				subjectFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().add(R.id.container, subjectFragment).commitAllowingStateLoss();
			}

			@Override
			public void onError(Throwable e) {
				ChooseSubjectAndCourseActivity.this.hideLoadingDialog();
				// On failure the current fragment stays and only refreshes its list.
				if (subjectFragment != null)
					subjectFragment.refreshList();
			}
		});
		loader.load();
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "Subjectlist_Return");
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides a dialog left by a load still in progress. The flag set next makes that load's
		// later callbacks return early.
		hideLoadingDialog();
		destroyed = true;
	}
}
