/*
 * Keeps a FIFO of stored upload records and sends them one at a time through UploadDataTask, each
 * task getting the service's main-thread handler. A 1001 message polls and uploads the next
 * record, and a 1003 message empties the queue, so queued 1001 messages that arrive after it find
 * nothing. Both onStartCommand and the ACTION broadcast reload the queue from UploadRecordDao.
 */
package com.obdera.cdel.datamanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.obdera.cdel.datamanager.db.UploadRecordDao;
import com.obdera.cdel.datamanager.store.UploadInfo;
import com.obdera.cdel.datamanager.upload.UploadDataTask;

import java.util.LinkedList;

/**
 * 学习数据上传服务: uploads the stored records one by one when it starts and whenever ACTION is
 * broadcast (after a login). A network error (1003) stops the round; the records stay stored for
 * the next one.
 */
public class CdelDataService extends Service {
	public static final String ACTION = "com.obdera.cdel.datamanager.UPLOAD";

	private final LinkedList<UploadInfo> queue = new LinkedList<UploadInfo>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				uploadNext();
			} else if (msg.what == 1003) {
				// Clearing ends the round; the records remain in the table, so the next start or
				// broadcast queries them again.
				queue.clear();
			}
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			uploadStored();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the service.
		registerReceiver(receiver, new IntentFilter(ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		uploadStored();
		// If the system kills the service it is not restarted; pending records wait for the next
		// start or broadcast.
		return START_NOT_STICKY;
	}

	private void uploadStored() {
		// Clearing before the refill keeps a reload during a running round from queueing the same
		// records twice.
		queue.clear();
		queue.addAll(UploadRecordDao.queryAll());
		uploadNext();
	}

	private void uploadNext() {
		// poll returns null on an empty queue, which ends the round without starting a task.
		UploadInfo info = queue.poll();
		if (info != null) {
			new UploadDataTask(info, handler).upload();
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
