/*
 * A background Service that listens for the "com.cdeledu.upload_log" broadcast while it exists.
 * Each broadcast creates a LogUploader that is given the handler, and the handler logs message 104
 * as success and 105 as failure.
 */
package com.obdera.frame.log;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class UpLoadLogService extends Service {

    private LogUploadReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means this service cannot be bound, and it can only be used by starting
        // it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new LogUploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cdeledu.upload_log");
        // The receiver is registered in onCreate and unregistered in onDestroy, so broadcasts
        // arrive only while the service is alive.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private class LogUploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cdeledu.upload_log".equals(intent.getAction())) {
                // Each broadcast uses a new uploader, so overlapping broadcasts can run uploads at
                // the same time.
                LogUploader uploader = new LogUploader(context, handler);
                uploader.upload();
            }
        }
    }

    /**
     * The no-argument Handler binds to the thread that creates the service. Any message code other
     * than 104 or 105 is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 上传成功
                case 104:
                    Logger2.log("UpLoadLogService", "UPLOAD_SUCCESS");
                    break;
                // 上传失败
                case 105:
                    Logger2.log("UpLoadLogService", "UPLOAD_FAULT");
                    break;
            }
        }
    };
}
