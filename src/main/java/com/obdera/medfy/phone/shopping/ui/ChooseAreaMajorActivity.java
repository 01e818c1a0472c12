/*
 * Shows the teaching locations of one major inside a MajorAreaListFragment. onCreate reads the
 * major id and name from the intent, sets the title bar and wires its help and back buttons, then
 * passes the same id and name to the fragment as arguments. The help button opens the chat page
 * only when a network is available and shows a network warning otherwise. Back logs an analytics
 * event before the normal back handling.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.os.Bundle;
import android.view.View;

import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.shopping.util.ShoppingNavigator;
import com.obdera.medfy.phone.shopping.util.ShoppingToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 用来显示专业下的教学点
 */
public class ChooseAreaMajorActivity extends BaseShoppingCartTitleActivity {
	private int majorId;
	private String majorName;

	private MajorAreaListFragment areaFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "MajorId" comes as a string extra, so it must hold digits. A null or non-numeric value
		// such as "12a" makes parseInt throw.
		majorId = Integer.parseInt(getIntent().getStringExtra("MajorId"));
		majorName = getIntent().getStringExtra("MajorName");
		titleBar.setTitle(majorName);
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
		areaFragment = new MajorAreaListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("MajorId", majorId);
		bundle.putString("MajorName", majorName);
		areaFragment.setArguments(bundle);
		// commitAllowingStateLoss lets the add go through even after the state has been saved,
		// where commit would throw.
		getSupportFragmentManager().beginTransaction().add(R.id.container, areaFragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "Coursecenter_Return");
		super.onBackPressed();
	}

}
