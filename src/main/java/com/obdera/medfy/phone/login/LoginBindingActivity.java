/*
 * Shows the quick binding screen opened after a WX openid arrives. initPager inserts a header
 * layout at index 1 of the content layout, then sets up a two-tab ViewPager with bound and unbound
 * account fragments and ties the indicator view to that pager.
 */
package com.obdera.medfy.phone.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.adapter.TabPagerAdapter;
import com.obdera.medfy.phone.app.ui.BaseTitleActivity;
import com.obdera.medfy.phone.login.fragment.BoundAccountFragment;
import com.obdera.medfy.phone.login.fragment.UnboundAccountFragment;
import com.obdera.medfy.phone.login.widget.LoginIndicatorLinearLayout;

/**
 * 绑定账号（已绑定和未绑定）
 */
public class LoginBindingActivity extends BaseTitleActivity {

	private LinearLayout container;
	private ViewPager viewPager;
	private Fragment boundFragment;
	private Fragment unboundFragment;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		initPager();
	}

	public  void initTitle() {
		setTitle("快捷绑定");
	}

	public void initPager() {
		container = (LinearLayout) ViewUtils.getContentLayout(this);

		final View rightTitle = View.inflate(this, R.layout.login_binding_layout, null);
		// Index 1 places the inflated header directly after the first child of the content layout.
		container.addView(rightTitle, 1);

		TabPagerAdapter mAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
		boundFragment = new BoundAccountFragment();
		mAdapter.addTab(new TabPagerAdapter.TabItem("已绑定账号", boundFragment, Bundle.EMPTY));
		unboundFragment = new UnboundAccountFragment();
		mAdapter.addTab(new TabPagerAdapter.TabItem("未绑定账号", unboundFragment, Bundle.EMPTY));
		viewPager = (ViewPager) findViewById(R.id.login_binding_pager);
		// A limit of 2 keeps both tab fragments alive when the user switches tabs.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(mAdapter);
		LoginIndicatorLinearLayout indicator = (LoginIndicatorLinearLayout) findViewById(R.id.login_binding_indicator);
		indicator.setViewPager(viewPager);
	}

}
