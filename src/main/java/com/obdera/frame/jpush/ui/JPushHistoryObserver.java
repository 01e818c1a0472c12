/*
 * Forwards every change notification to the handler it was built with as MSG_HISTORY_CHANGED.
 * selfChange is ignored.
 */
package com.obdera.frame.jpush.ui;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 推送历史变化时向handler发送消息12357001
 */
public class JPushHistoryObserver extends ContentObserver {
	public static final int MSG_HISTORY_CHANGED = 12357001;

	private Handler handler;

	public JPushHistoryObserver(Handler handler) {
		// Passing the handler to super makes onChange run on that handler's thread.
		super(handler);
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		handler.sendEmptyMessage(MSG_HISTORY_CHANGED);
	}
}
