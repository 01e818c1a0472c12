/*
 * Runs a single static download queue. addTask enqueues an item and starts one worker thread if
 * none runs. work takes items in order and hands each to download on the most recently built
 * manager. download resumes from the bytes already on disk and reports through the listener and
 * broadcasts. updateTask, deleteTask and stopAll drop queued items and raise a cancel flag that
 * the running download checks before each write. All shared static state is read and written under
 * the lock on queue.
 */
package com.obdera.download.down;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.classroom.cwarepackage.CwareItem;
import com.obdera.frame.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Downloads courseware videos one at a time on a worker thread, resuming partial files. Progress
 * goes to the listener (the download table) and to local broadcasts
 * "com.obdera.frame.downloadUpdate": cmd 5 progress, 8 done, -1 error (errorType 11 handling
 * failed, 12 timeout, 13 failed, 14 no url or path, 15 no space), 0 all stopped. There is one
 * queue for the app: a new manager takes over the listener, and getInstance returns the last one.
 */
public class DownloadManager {

	public static final String ACTION = "com.obdera.frame.downloadUpdate";
	private static final String TAG = "DownloadManager";
	/** Space (MB) that must stay free on the download card. */
	private static final long MIN_FREE_MB = 50;

	/**
	 * Holds items waiting to run; the running item has already been removed and lives in current
	 * and currentTask.
	 */
	private static final LinkedList<CwareItem> queue = new LinkedList<CwareItem>();
	private static DownloadManager instance;
	private static CwareItem current;
	private static DownloadTask currentTask;
	/**
	 * Set to stop the running download; work clears it when it takes the next item.
	 */
	private static boolean cancelCurrent;
	/**
	 * Null while idle, so addTask starts a thread only when none is running and work clears it
	 * under the lock as the queue empties.
	 */
	private static Thread worker;

	private final Context context;
	private final DownloadListener listener;

	public DownloadManager(Context context, int threadCount, Class<?> notifyTarget, DownloadListener listener) {
		// The application context is kept so the manager, which outlives screens, does not hold an
		// activity.
		this.context = context.getApplicationContext();
		this.listener = listener;
		synchronized (queue) {
			instance = this;
		}
	}

	public static DownloadManager getInstance() {
		synchronized (queue) {
			return instance;
		}
	}

	/** The task being downloaded now, or null. */
	public static DownloadTask getCurrentTask() {
		synchronized (queue) {
			return currentTask;
		}
	}

	private static DownloadTask keyOf(CwareItem item) {
		return new DownloadTask(item.getCwareId(), item.getVideoId());
	}

	/** Keys of the queued tasks and the one running. */
	public List<DownloadTask> getTasks() {
		List<DownloadTask> keys = new ArrayList<DownloadTask>();
		synchronized (queue) {
			if (currentTask != null) {
				keys.add(currentTask);
			}
			for (CwareItem item : queue) {
				keys.add(keyOf(item));
			}
		}
		return keys;
	}

	/** Queues a video (once) and starts the worker. */
	public void addTask(CwareItem item) {
		DownloadTask key = keyOf(item);
		synchronized (queue) {
			// The check covers the running task and every queued one, so adding the same video
			// twice is a no-op; getTasks re-enters the lock this thread already holds.
			if (key.equals(currentTask) || getTasks().contains(key)) {
				return;
			}
			// Status 2 marks the item as queued; download moves it to 3 when bytes start flowing.
			item.setDownloadStatus(2);
			queue.add(item);
			if (worker == null) {
				worker = new Thread(new Runnable() {
					public void run() {
						work();
					}
				}, TAG);
				worker.start();
			}
		}
		try {
			context.startService(new Intent(context, DownloadService.class));
		} catch (Exception e) {
			Logger2.error(TAG, e.toString());
		}
	}

	/** Takes a video out of the queue, stopping it when it runs; what was written stays. */
	public void updateTask(CwareItem item) {
		DownloadTask key = keyOf(item);
		synchronized (queue) {
			// Walking backwards lets remove(i) run without skipping the element that shifts into
			// place, and it removes every queued copy of the key.
			for (int i = queue.size() - 1; i >= 0; i--) {
				if (keyOf(queue.get(i)).equals(key)) {
					queue.remove(i);
				}
			}
			if (key.equals(currentTask)) {
				// The worker notices this before its next write and returns, leaving the written
				// bytes on disk so a later addTask resumes from them.
				cancelCurrent = true;
			}
		}
		// Only statuses above 1 become 4 (paused); a finished item (1) keeps its state.
		if (item.getDownloadStatus() > 1) {
			item.setDownloadStatus(4);
		}
	}

	/** Stops the video and deletes its files. */
	public void deleteTask(CwareItem item) {
		updateTask(item);
		String path = item.getDownloadPath();
		if (path != null && path.length() > 0) {
			deleteFiles(new File(path));
		}
	}

	/** Stops everything (the service is gone); queued items become paused. */
	static void stopAll() {
		synchronized (queue) {
			for (CwareItem item : queue) {
				item.setDownloadStatus(4);
			}
			queue.clear();
			if (currentTask != null) {
				cancelCurrent = true;
			}
		}
	}

	/**
	 * Depth-first: listFiles is null for a plain file, so children are removed before their
	 * folder.
	 */
	private static void deleteFiles(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
			}
		}
		file.delete();
	}

	private static void work() {
		while (true) {
			DownloadManager manager;
			CwareItem item;
			synchronized (queue) {
				if (queue.isEmpty()) {
					current = null;
					currentTask = null;
					worker = null;
					return;
				}
				item = queue.removeFirst();
				current = item;
				currentTask = keyOf(item);
				cancelCurrent = false;
				// The manager is taken per item, so items started after a new manager is built
				// report to its listener.
				manager = instance;
			}
			manager.download(item, currentTask);
		}
	}

	private void send(int cmd, DownloadTask key, Intent extras) {
		Intent intent = extras != null ? extras : new Intent();
		intent.setAction(ACTION);
		intent.putExtra("cmd", cmd);
		if (key != null) {
			intent.putExtra("downloadIndex", key);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	private void fail(CwareItem item, DownloadTask key, int errorType) {
		item.setDownloadStatus(4);
		Intent intent = new Intent();
		intent.putExtra("errorType", errorType);
		send(-1, key, intent);
	}

	private void download(CwareItem item, DownloadTask key) {
		if (listener != null && listener.shouldStopDownload()) {
			stopAll();
			item.setDownloadStatus(4);
			send(0, null, null);
			return;
		}
		String url = item.getDownloadUrl();
		String dir = item.getDownloadPath();
		if (url == null || url.length() == 0 || dir == null || dir.length() == 0) {
			fail(item, key, 14);
			return;
		}
		File folder = new File(dir);
		folder.mkdirs();
		// Available bytes are divided down to whole MB, e.g. 40,000,000 bytes gives 38 MB, below
		// 50, so the item fails with errorType 15.
		if (freeMegabytes(folder) < MIN_FREE_MB) {
			fail(item, key, 15);
			return;
		}
		String name = item.getFileName();
		File file = new File(folder, name == null || name.length() == 0 ? "videofile" : name);
		item.setDownloadStatus(3);
		HttpURLConnection conn = null;
		try {
			// The existing file length is the resume point; with 4,000,000 bytes on disk the
			// request asks for "bytes=4000000-".
			long done = file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code == 416 && done > 0) {
				// Range not satisfiable: fetch the whole file again
				conn.disconnect();
				done = 0;
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				code = conn.getResponseCode();
			}
			// A 200 reply carries the whole file, so writing restarts at offset 0; only a 206
			// appends at done.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				fail(item, key, 13);
				return;
			}
			long length = conn.getContentLength();
			// The total is the resume point plus the remaining length, e.g. 4,000,000 + 6,000,000
			// = 10,000,000; an unknown length gives -1.
			int total = (int) (length < 0 ? -1 : done + length);
			if (total > 0) {
				item.setSize(total);
				listener.onTotalSizeChanged(key, total);
			}
			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			try {
				// Truncating to done drops bytes past the resume point, or the whole old file
				// after a 200, before writing continues.
				out.setLength(done);
				out.seek(done);
				byte[] buffer = new byte[16 * 1024];
				int read;
				int lastPercent = -1;
				while ((read = in.read(buffer)) != -1) {
					synchronized (queue) {
						// The flag is checked under the lock before each write, and the current
						// size is reported so the table records where the file stopped.
						if (cancelCurrent) {
							listener.onDownloadSizeChanged(key, (int) done);
							return;
						}
					}
					out.write(buffer, 0, read);
					done += read;
					// For example, 5,000,000 of 10,000,000 bytes gives 50; with an unknown total,
					// percent stays 0.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Progress goes out only when the whole percent changes, so one pass sends at
					// most about 101 progress broadcasts.
					if (percent != lastPercent) {
						lastPercent = percent;
						item.setDownloadSize((int) done);
						item.setPercent(percent);
						listener.onDownloadSizeChanged(key, (int) done);
						Intent intent = new Intent();
						intent.putExtra("downloadSize", (int) done);
						intent.putExtra("size", total);
						intent.putExtra("percent", percent);
						send(5, key, intent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// With no length from the server, the size becomes the bytes actually written.
			if (total <= 0) {
				item.setSize((int) done);
				listener.onTotalSizeChanged(key, (int) done);
			}
			// The listener returns true when handling failed; the item then becomes paused with
			// errorType 11 instead of done.
			if (listener.onFileDownloaded(file, key)) {
				fail(item, key, 11);
				return;
			}
			listener.onDownloadComplete(key);
			item.setDownloadSize((int) done);
			item.setDownloadStatus(1);
			send(8, key, null);
		} catch (SocketTimeoutException e) {
			fail(item, key, 12);
		} catch (IOException e) {
			Logger2.error(TAG, e.toString());
			fail(item, key, 13);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static long freeMegabytes(File folder) {
		try {
			StatFs stat = new StatFs(folder.getPath());
			return stat.getAvailableBytes() / (1024 * 1024);
		} catch (Exception e) {
			// Any failure to read the file system reports unlimited space, so the free-space check
			// passes.
			return Long.MAX_VALUE;
		}
	}
}
