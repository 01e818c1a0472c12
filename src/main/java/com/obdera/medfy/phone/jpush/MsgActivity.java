package com.obdera.medfy.phone.jpush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.jpush.ui.JPushHistoryObserver;
import com.obdera.frame.jpush.ui.JPushMsgFragment;
import com.obdera.frame.log.Logger2;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.shopping.ui.BaseTitleActivity;

/***
 * 消息界面
 */
public class MsgActivity extends BaseTitleActivity {
	private JPushMsgFragment fragment;
	private JPushHistoryObserver observer;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 推送历史数据发生变化
			case JPushHistoryObserver.MSG_HISTORY_CHANGED:
				if (null != fragment && fragment.isAdded()) {
					fragment.refresh();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar.setTitle("消息");
		titleBar.setRightBtnText("");
		titleBar.hideRightButton();
		// 重置返回按钮的点击事件
		titleBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActiviity();
			}
		});

		if (null == savedInstanceState) {
			fragment = new JPushMsgFragment(MsgActivity.this, PageExtra.getUid());
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		} else {
			fragment = (JPushMsgFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}

		observer = new JPushHistoryObserver(handler);
		String msgUri = ConfigManager.getInstance().getConfig().getProperty("URI_JPUSH_HISTORY");
		if (!TextUtils.isEmpty(msgUri)) {
			getContentResolver().registerContentObserver(Uri.parse(msgUri), true, observer);
		} else {
			Logger2.info("test", "URI_JPUSH_HISTORY is empty");
		}
	}

	@Override
	public void onBackPressed() {
		finishActiviity();
	}

	public void finishActiviity() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (null != observer) {
			getContentResolver().unregisterContentObserver(observer);
		}
		super.onDestroy();
	}
}
