/*
 * Wraps LogUploadTask. upload checks storage, builds the file path and starts the task, then
 * translates the task's reply into the codes the caller's handler expects.
 */
package com.obdera.frame.log;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.extra.LogUploadTask;
import com.obdera.frame.utils.SignatureUtils;
import com.obdera.frame.utils.StorageUtils;

import java.io.File;

/**
 * 上传日志文件(<sd根目录>/<包名>.txt), 结果以104(成功)或105(失败)发给handler
 */
public class LogUploader {
	/** 调试开关, 打开时摇一摇上传日志 */
	public static boolean enabled = false;

	private Context context;
	private Handler handler;

	public LogUploader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void upload() {
		if (!StorageUtils.isAvailable()) {
			// If storage is unavailable, the upload fails at once without starting the task.
			handler.sendEmptyMessage(105);
			return;
		}
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		String packageName = SignatureUtils.getPackageInfo(context).packageName;
		// The reply Handler below uses the no-argument constructor, so upload must run on a thread
		// that has a Looper, such as the main thread.
		String path = root + File.separator + packageName + ".txt";
		// LogUploadTask回复11111(成功)或101(失败)
		Handler reply = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only 11111 counts as success. 101, or any other code, becomes 105.
				handler.sendEmptyMessage(msg.what == 11111 ? 104 : 105);
			}
		};
		new LogUploadTask(context, ".txt", reply).execute(path);
	}
}
