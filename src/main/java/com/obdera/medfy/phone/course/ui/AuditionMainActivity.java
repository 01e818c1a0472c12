/*
 * Shows free trial courses for one major in a CourseFragment that is flagged free. On create, it
 * loads the list of majors from the network when online and otherwise from MajorDao, and shows the
 * first one. Tapping the title opens MajorActivity, and a result code of 1227 swaps in the chosen
 * major. majorId and majorName are shared state that showMajorFragment sets. The shopping cart
 * button relies on them to decide between area selection, a login prompt or the shop.
 */
package com.obdera.medfy.phone.course.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.app.ui.widget.LoadErrLayout;
import com.obdera.medfy.phone.app.ui.widget.LoadingLayout;
import com.obdera.medfy.phone.app.util.DrawableStates;
import com.obdera.medfy.phone.course.db.MajorDao;
import com.obdera.medfy.phone.course.entity.ExamInfo;
import com.obdera.medfy.phone.course.fragment.CourseFragment;
import com.obdera.medfy.phone.course.task.MajorListRequest;
import com.obdera.medfy.phone.course.task.UrlBuilder;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.shopping.ui.ChooseAreaMajorActivity;
import com.obdera.medfy.phone.shopping.ui.ShoppingActivity;
import com.obdera.medfy.phone.single.ui.ChatWebActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AuditionMainActivity extends BaseActivity implements
		OnClickListener {

	private ImageView shoppingCartView, onlineServiceView;
	private TextView barLeft;
	public TextView barTitle;
	private ImageView arrowView;
	private LinearLayout titleBar;
	private View navigationBar;
	/**
	 * These stay null until showMajorFragment runs, and the cart button does nothing while they
	 * are null.
	 */
	private String majorId, majorName;
	private LoadingLayout loadingLayout;
	private LoadErrLayout loadErrLayout;
	/**
	 * Replaced by the MajorDao result in onMajorsLoaded; the network callback uses its own
	 * parameter and leaves this field unchanged.
	 */
	List<ExamInfo> majors = new ArrayList<ExamInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Dropping the saved support-fragment state stops old fragments from being restored; a
		// fresh fragment comes from loadMajors instead.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		BaseApplication baseApplication = (BaseApplication) this
				.getApplication();
		baseApplication.getAppCallback().register(this);
		// Order matters: the layout must be set before findViews looks up views, and those
		// views must exist before attachListeners attaches listeners.
		setContentView(R.layout.audition_layout);
		findViews();
		attachListeners();
		loadMajors();
	}

	/**
	 * The base-class setup hooks are left empty; this activity does its setup directly in
	 * onCreate.
	 */
	@Override
	protected void initContentView() {
	}

	@Override
	protected void initViews() {}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initEvents() {}

	/**
	 * Set in onDestroy so that a network or database callback arriving later does not commit a
	 * fragment.
	 */
	private boolean destroyed = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bar_title:
			Intent intent = new Intent(this, MajorActivity.class);
			// The result is handled in onActivityResult by result code 1227 alone; request code
			// 1200 is not checked there.
			this.startActivityForResult(intent, 1200);
			break;
		}
	}

	@Override
	protected void initData() {}

	protected void findViews() {
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.load_err_layout);
		titleBar = (LinearLayout) findViewById(R.id.ll_bar_title);
		onlineServiceView = (ImageView) this.findViewById(R.id.iv_online_service);
		onlineServiceView.setImageDrawable(DrawableStates
				.createStateListDrawable(this, R.drawable.title_btn_kefu_normal,
						R.drawable.title_btn_kefu_pressed,
						R.drawable.title_btn_kefu_pressed));
		shoppingCartView = (ImageView) this.findViewById(R.id.iv_shopping_mart);
		shoppingCartView.setImageDrawable(DrawableStates
				.createStateListDrawable(this, R.drawable.title_btn_gwch_normal,
						R.drawable.title_btn_gwch_pressed,
						R.drawable.title_btn_gwch_pressed));
		barTitle = (TextView) findViewById(R.id.bar_title);
		barLeft = (TextView) findViewById(R.id.bar_left);

		arrowView = (ImageView) findViewById(R.id.iv_arrow);
		arrowView.setVisibility(View.GONE);
		navigationBar = findViewById(R.id.navigation_bar);
		navigationBar.setBackgroundDrawable(null);
		barTitle.setText("试听课程");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A selection applies only when the visible fragment is a CourseFragment. If, for example,
		// only the error layout is showing, the chosen major is ignored.
		if (resultCode == 1227) {
			ExamInfo major = (ExamInfo) data.getSerializableExtra("major");

			if (major != null) {
				Fragment fragment = getVisibleFragment();
				if (fragment != null && fragment instanceof CourseFragment) {
					CourseFragment courseFragment = null;
					if (fragment != null) {
						courseFragment = (CourseFragment) fragment;
						// The old fragment is removed before showMajorFragment replaces the
						// container with the new major's fragment.
						getSupportFragmentManager().beginTransaction()
								.remove(courseFragment).commit();
						barTitle.setText(major.getName());
						showMajorFragment(major);
					}
				}
			}
		}
	}

	private void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	/**
	 * getFragments may hold null slots, so they are skipped. The first visible fragment wins, and
	 * null means none is visible.
	 */
	public Fragment getVisibleFragment() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isVisible())
				return fragment;
		}
		return null;
	}

	protected void attachListeners() {
		loadErrLayout.setRetryListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hides the error view and always goes to the network, even when offline; a
				// failure there falls back to the database.
				showError(false, null);
				requestMajorList();
			}
		});
		shoppingCartView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(AuditionMainActivity.this,
						"tabclassroomSubjectBuy");

				if (majorId != null && majorName != null) {
					// Major "65" goes straight to area and major selection without a login check.
					if (majorId.equals("65")) {
						Intent intent = new Intent(
								AuditionMainActivity.this,
								ChooseAreaMajorActivity.class);
						intent.putExtra("MajorId", majorId);
						intent.putExtra("MajorName", majorName);
						startActivity(intent);
					} else {
						// When logged out, the dialog's confirm opens LoginActivity and passes
						// ShoppingActivity as CLASS_EXTRA.
						if (!PageExtra.isLogin()) {
							final ExitDialog exitDialog = new ExitDialog(
									AuditionMainActivity.this);
							exitDialog.show();
							ExitDialog.ExitDialogViews views = exitDialog.getViews();
							views.titleView.setText("请先登录");
							views.confirmButton.setText("登录");
							exitDialog
									.setConfirmListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											exitDialog
													.dismiss();
											Intent intent = new Intent(
													AuditionMainActivity.this,
													LoginActivity.class);
											intent.putExtra("CLASS_EXTRA",
													ShoppingActivity.class);
											startActivity(intent);
										}
									});
						} else {
							// majorId must be numeric here, or parseInt throws
							// NumberFormatException.
							int majorIdInt = Integer.parseInt(majorId);
							Intent intent = new Intent(
									getApplicationContext(),
									ShoppingActivity.class);
							intent.putExtra("Major_Id", majorIdInt);
							intent.putExtra("Major_Name", majorName);
							startActivity(intent);
						}
					}

				}
			}
		});

		onlineServiceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AuditionMainActivity.this,
						ChatWebActivity.class));
			}
		});
		if (barLeft != null) {
			barLeft.setCompoundDrawablePadding(10);
			barLeft.setText("  ");
			barLeft.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// isShown ignores clicks while the view or one of its parents is hidden.
					if (v.isShown()) {
						AuditionMainActivity.this.finish();
					}
				}
			});
			// Enlarges the back view's touch target by 100 on each side.
			ViewUtils.expandTouchArea(barLeft, 100, 100, 100, 100);
		}
	}

	public void showLoading() {
		if (loadingLayout != null) {
			loadingLayout.show();
		}
	}

	public void hideLoading() {
		if (loadingLayout != null) {
			loadingLayout.hide();
		}
	}

	/**
	 * Offline, the list comes from the local database with isLocal true, which selects the network
	 * error text.
	 */
	private void loadMajors() {
		if (NetworkUtils.isConnected(AuditionMainActivity.this)) {
			requestMajorList();
		} else {
			onMajorsLoaded(true);
		}
	}

	private void showMajorFragment(ExamInfo major) {
		if (destroyed) {
			return;
		}
		majorId = major.getId();
		majorName = major.getName();
		CourseFragment fragment = new CourseFragment();
		fragment.setFree(true);
		Bundle args = new Bundle();
		args.putSerializable("major", major);

		fragment.setArguments(args);
		// commitAllowingStateLoss lets this run after the state has been saved, for example from a
		// late callback, without throwing.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
	}

	/**
	 * The database read is synchronous, so the loading view is shown and hidden within one call.
	 * An empty or null result shows "请检查网络" (check the network) when isLocal is true and "数据加载失败"
	 * (data loading failed) otherwise.
	 */
	private void onMajorsLoaded(boolean isLocal) {
		showLoading();
		majors = MajorDao.getMajors();
		hideLoading();
		if (majors != null && !majors.isEmpty()) {
			showMajorFragment(majors.get(0));
		} else {
			if (isLocal) {
				arrowView.setVisibility(View.GONE);
				showToast("请检查网络");
				showError(true, "请检查网络");
			} else {
				showError(true, "数据加载失败");
				arrowView.setVisibility(View.GONE);
			}
		}
	}

	private void requestMajorList() {
		String url = UrlBuilder.buildRequestUrl("MajorList",
				AuditionMainActivity.this);
		MajorListRequest request = new MajorListRequest(
				AuditionMainActivity.this, url,
				new Response.Listener() {

					// A null list falls back to the local database. An empty list shows an error
					// with no fallback. Otherwise the first major is shown.
					public void handleMajors(List<ExamInfo> majors) {
						hideLoading();
						if (majors == null) {
							onMajorsLoaded(false);
						} else {
							if (majors.isEmpty()) {
								showError(true, "数据加载失败");
							} else {
								showMajorFragment(majors.get(0));
							}
						}
					}

					@Override
					public void onResponse(Object response) {
						handleMajors((List<ExamInfo>) response);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network error also falls back to the locally stored majors.
						onMajorsLoaded(false);
					}

				});

		// The request is queued under this activity's tag before the loading view is shown.
		BaseApplication.getInstance().addRequest(request, tag);
		showLoading();
	}

	private void showError(boolean show, String msg) {
		if (show) {
			loadErrLayout.setVisibility(View.VISIBLE);
			loadErrLayout.setErrText(msg);
		} else {
			loadErrLayout.setVisibility(View.GONE);
		}
	}
}
