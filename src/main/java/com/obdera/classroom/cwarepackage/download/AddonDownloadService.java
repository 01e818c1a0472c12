/*
 * Downloads one file on a background thread and reports the outcome. onStartCommand reads the
 * target path from the intent. fetch streams the HTTP body into a sibling ".part" file and renames
 * it over the target. send then posts the result as a local broadcast, and the service stops
 * itself.
 */
package com.obdera.classroom.cwarepackage.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.frame.extra.ConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Downloads the speed plugin library to the path in extra "vitamioLibARMPath", from imageapi plus
 * the config's VITAMIO_LIBARM_URL, then tells AddonDownloadReceiver by the local broadcast
 * "com.obdera.libarm.downlaod": cmd 8 done, -1 failed. It stops itself when done.
 */
public class AddonDownloadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra leaves path null, which skips fetch and reports -1.
		final String path = intent == null ? null : intent.getStringExtra("vitamioLibARMPath");
		new Thread() {
			@Override
			public void run() {
				send(path != null && fetch(path) ? 8 : -1);
				stopSelf();
			}
		}.start();
		// Not sticky: if the process is killed, the system does not recreate the service, so an
		// unfinished download is not retried.
		return START_NOT_STICKY;
	}

	private boolean fetch(String path) {
		File target = new File(path);
		// Writing into the .part file means the target path only appears once the whole body has
		// arrived, through the rename at the end.
		File part = new File(path + ".part");
		try {
			Properties props = ConfigManager.getInstance().getProperties();
			URL url = new URL(props.getProperty("imageapi") + props.getProperty("VITAMIO_LIBARM_URL"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as failure, and no file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			target.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out;
			// If the part file cannot be opened, the stream and connection are released here
			// before the exception reaches the outer catch.
			try {
				out = new FileOutputStream(part);
			} catch (Exception e) {
				in.close();
				conn.disconnect();
				throw e;
			}
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			return part.renameTo(target);
		} catch (Exception e) {
			// Removes any partial file so the next attempt starts from an empty part file.
			part.delete();
			return false;
		}
	}

	private void send(int cmd) {
		Intent intent = new Intent("com.obdera.libarm.downlaod");
		intent.putExtra("cmd", cmd);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
