/*
 * Hosts the four main tabs in a TabHost, with a TabHolder view supplying the tab bar and unread
 * badges. onCreate builds the tabs, restores the last tab for logged-in users and checks for
 * updates when online. It also registers a MessageObserver on the push-history provider, whose
 * messages reach tabHandler to toggle the badges. Back presses go to exitApp, which either shows a
 * toast and arms BackPressGuard, or saves history and the last tab, stops services, clears the API
 * cache and kills the process. onNewIntent lets callers switch tabs through EXTRA_TAB_INDEX.
 */
package com.obdera.medfy.phone.app.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.obdera.download.down.DownloadService;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.log.UpLoadLogService;
import com.obdera.frame.tool.BackPressGuard;
import com.obdera.frame.update.UpdateChecker;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.SignatureUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.service.SyncService;
import com.obdera.medfy.phone.app.ui.widget.holder.TabHolder;
import com.obdera.medfy.phone.app.util.AreaInfoLoader;
import com.obdera.medfy.phone.app.util.MessageObserver;
import com.obdera.medfy.phone.faq.ui.AnswerMainActivity;
import com.obdera.medfy.phone.health.ui.SafeProtectedActivity;
import com.obdera.medfy.phone.jpush.JPushHistoryContentProvider;
import com.obdera.medfy.phone.personal.ui.PersonalActivity;

/**
 * 主界面
 */
public class TabMainActivity extends TabActivity {

	private UpdateChecker updateChecker;
	private BackPressGuard backPressGuard;
	private TabHolder tabHolder;
	private MessageObserver historyObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);
		AreaInfoLoader.loadAreaInfo(this, null); // 地区城市信息
		initTabs();
		backPressGuard = new BackPressGuard();

		historyObserver = new MessageObserver(this, tabHandler);
		// Sends the current unread status once at start, since a content observer reacts only to
		// later changes.
		historyObserver.sendUnreadStatus(this, tabHandler);
		// notifyForDescendants is true, so changes under child URIs also reach the observer;
		// onDestroy unregisters it.
		getContentResolver().registerContentObserver(JPushHistoryContentProvider.URI_JPUSH_HISTORY, true,
				historyObserver);
	}

	private void setTabsInteractive(boolean interactive) {
		tabHolder.setBadgeVisible(interactive);
	}

	/**
	 * Messages from MessageObserver: 6576 hides the tab badges, 9876 shows them, and any other
	 * code is ignored.
	 */
	private Handler tabHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6576:
				setTabsInteractive(false);
				break;
			case 9876:
				setTabsInteractive(true);
				break;
			default:
				break;
			}
		}
	};

	// 启动主界面tab
	private void initTabs() {

		LinearLayout rootView = (LinearLayout) findViewById(R.id.content);
		tabHolder = new TabHolder(this);
		// Inserted as child index 3 of the content layout, so that layout must already hold at
		// least three children or addView throws.
		rootView.addView(tabHolder.getView(), 3);

		// 设置tab监听器
		tabHolder.setTabListener(new TabHolder.TabSelectListener() {
			@Override
			public void onTabSelected(int index) {
				try {
					getTabHost().setCurrentTab(index);
				} catch (Exception e) {
				}
			}
		});

		Intent[] intents = createTabIntents();
		// 初始化显示头部TAB
		for (int i = 0; i < createTabIntents().length; i++) {
			// Tag and indicator come from TabHolder.tabTitles by position, so that array needs an
			// entry for each of the four intents.
			TabHost.TabSpec spec = getTabHost().newTabSpec(TabHolder.tabTitles[i]).setIndicator(TabHolder.tabTitles[i])
					.setContent(intents[i]);
			getTabHost().addTab(spec);
		}
		try {
			// A logged-out user always starts on tab 0. A stored LAST_TAB is used only after
			// login, and any exception falls back to 0.
			int tabIndex = PageExtra.isLogin() ? AppPreferences.getInstance().getInt("LAST_TAB", 0) : 0;
			selectTab(tabIndex);
		} catch (Exception e) {
			selectTab(0);
			e.printStackTrace();
		}

		// 检查更新
		updateChecker = new UpdateChecker(this, new Handler(), "SPLASH");
		if (NetworkUtils.isNetworkAvailable(this)) {
			updateChecker.checkUpdate();
		}
	}

	private Intent[] createTabIntents() {
		return new Intent[] { new Intent(this, CourseFirstActivity.class),
				new Intent(this, AnswerMainActivity.class), new Intent(this, SafeProtectedActivity.class),
				new Intent(this, PersonalActivity.class) };
	}

	public void selectTab(int index) {
		tabHolder.selectTab(index);
		// Keeps the TabHolder highlight and the TabHost page in step; both must accept the same
		// index.
		getTabHost().setCurrentTab(index);
	}

	// 处理back事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed here and never reaches the default handling that would finish the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (historyObserver != null) {
			getContentResolver().unregisterContentObserver(historyObserver);
		}
	}

	/**
	 * 退出应用
	 */
	private void exitApp() {
		if (backPressGuard.shouldExit()) {
			// History and LAST_TAB must be written before SignatureUtils.killProcess, the last
			// call of this branch.
			saveTabHistory();
			// 停止下载服务
			stopService(new Intent(this, DownloadService.class));
			// 停止同步服务
			stopService(new Intent(this, SyncService.class));
			// 停止log上报服务
			stopService(new Intent(this, UpLoadLogService.class));
			// API
			ApiCache.clear();
			// 记录当前tab
			AppPreferences.getInstance().setInt("LAST_TAB", getTabHost().getCurrentTab());
			// 注销分析
			((ModelApplication) getApplication()).releaseAnalysis();
			// 应用销毁
			SignatureUtils.killProcess(TabMainActivity.this);
		} else {
			// 再按一次退出
			Toast.makeText(this, R.string.click_back_button, Toast.LENGTH_SHORT).show();
			backPressGuard.arm();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The default of 1 is never used, since the index is read only when the extra is present.
		if (intent != null && intent.hasExtra("EXTRA_TAB_INDEX")) {
			selectTab(intent.getIntExtra("EXTRA_TAB_INDEX", 1));
		}
	}

	private void saveTabHistory() {
		StringBuilder stringBuilder = new StringBuilder();
		// Joins BaseApplication.tagList with '#' and no trailing separator; for example, [A, B, C]
		// becomes "A#B#C", and an empty list gives "".
		for (int i = 0; i < BaseApplication.tagList.size(); i++) {
			if (i == BaseApplication.tagList.size() - 1) {
				stringBuilder.append(BaseApplication.tagList.get(i));
			} else {
				stringBuilder.append(BaseApplication.tagList.get(i) + "#");
			}
		}
		// Stored only while length * 2 stays under 102400, i.e. at most 51199 characters; a longer
		// history is dropped rather than truncated.
		if (stringBuilder.toString().length() * 2 < 1024 * 100) {
			com.obdera.medfy.phone.app.preference.MedfyPreferences.getInstance().setErrorLog(stringBuilder.toString());
		}

	}
}
