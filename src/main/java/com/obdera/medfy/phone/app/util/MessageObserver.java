package com.obdera.medfy.phone.app.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.obdera.medfy.phone.jpush.JpushUtils;

public class MessageObserver extends ContentObserver {
	Handler handler;
	Context context;

	public MessageObserver(Context context, Handler handler) {
		super(handler);
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		sendUnreadStatus(context, handler);
	}

	public void sendUnreadStatus(Context context, Handler handler) {
		if (JpushUtils.getNewAskMsgCount(context) <= 0
				&& JpushUtils.getNewAllMsgNum(context) <= 0) {
			handler.obtainMessage(6576).sendToTarget();
		} else {
			handler.obtainMessage(9876).sendToTarget();
		}
	}

	public void sendAllMsgStatus(Context context, Handler handler) {
		if (JpushUtils.getNewAllMsgNum(context) > 0) {
			handler.obtainMessage(9876, Integer.valueOf(9530)).sendToTarget();
		} else {
			handler.obtainMessage(6576, Integer.valueOf(9530)).sendToTarget();
		}
	}

	public void sendAskMsgStatus(Context context, Handler handler) {
		if (JpushUtils.getNewAskMsgCount(context) > 0) {
			handler.obtainMessage(9876, Integer.valueOf(9532)).sendToTarget();
		} else {
			handler.obtainMessage(6576, Integer.valueOf(9532)).sendToTarget();
		}
	}
}
