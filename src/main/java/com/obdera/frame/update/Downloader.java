/*
 * Runs a resumable two-thread HTTP download of one file behind a progress dialog. start checks the
 * arguments, creates the file and shows the dialog. A background DownloadTask then calls
 * prepareDownload to learn the length, restore saved progress and size the blocks, starts a
 * DownloadThread for each unfinished block, and polls them every sleepMillis. Workers report back
 * through addDownloaded and saveThreadProgress, which update the shared counters and the SQLite
 * rows. A main-looper Handler turns progress, finish and failure into dialog updates and listener
 * calls.
 */
package com.obdera.frame.update;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.toolbox.UserAgent;
import com.obdera.frame.impl.DownloadCallback;
import com.obdera.frame.impl.DownloadErrorListener;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.FileUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Downloader {

	// 当前下载文件的长度
	protected int fileLength = 0;
	// 用于建立HTTP链接
	private HttpURLConnection connection = null;
	// 已经下载的数量
	protected volatile int downloadedBytes = 0;
	// 每个线程下载了多少数据，用总长度减去其该变量便可得到需要下载的剩余量
	protected Map<Integer, Integer> threadProgress = new ConcurrentHashMap<Integer, Integer>();
	// 目标文件
	protected File targetFile;
	// 用于保存下载文件的文件夹
	private String savePath;
	// 下载的块大小
	protected int blockSize;
	// 下载进度记录
	protected FileService fileService;
	// 下载线程
	private DownloadThread[] threads;
	// 上次记录的已下载量
	private int lastDownloaded = 0;
	// 上下文
	private Context context;
	private String url;
	private String fileName;
	// 百分比
	protected int percent;
	// 进度条
	private ProgressDialog progressDialog;
	// 下载量未增长的次数，超过600次视为失败
	private int stallCount = 0;
	// 主线程消息处理
	private Handler handler;
	// 线程休眠时间
	protected int sleepMillis = 1000;
	// 是否继续监控下载
	protected boolean running = true;
	// 是否取消下载
	protected boolean cancelled = false;
	// 目标文件
	private File tempFile;
	// 下载成功监听器
	protected DownloadCallback finishListener;
	// 下载错误监听器
	protected DownloadErrorListener errorListener;

	public Downloader(Context context, String url, String savePath,
			String fileName) {
		this.context = context;
		this.url = url;
		this.savePath = savePath;
		this.fileName = fileName;
		initHandler();
	}

	/**
	 * Synchronized because += is a read-then-write that several workers run at once; volatile
	 * alone makes the value visible to the monitor but does not make the addition atomic.
	 */
	protected synchronized void addDownloaded(int data) {
		downloadedBytes += data;
	}

	/**
	 * The map entry and the database row are updated under the same lock, so writes from
	 * concurrent workers through the shared FileService do not interleave.
	 */
	protected synchronized void saveThreadProgress(int threadId, int progress) {
		threadProgress.put(threadId, progress);
		fileService.updateProgress(fileName, threadId, progress);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public int getFileLength() {
		return fileLength;
	}

	/**
	 * When url or savePath is empty, the method only reports through errorListener. Otherwise it
	 * shows the dialog directly on the calling thread before the download starts.
	 */
	public void start() {
		// 下载地址或保存路径为空
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(savePath)) {
			if (errorListener != null) {
				errorListener.onError("地址为空");
			}
			return;
		}
		// The empty file is created up front, so a creation failure is reported before any network
		// work starts.
		FileUtils.mkdirs(savePath);
		tempFile = new File(savePath, fileName);
		if (!tempFile.exists()) {
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				if (errorListener != null) {
					errorListener.onError("无法生成文件" + e.toString());
				}
				return;
			}
		}
		showProgress("正在下载，请稍候");
		new DownloadTask().start();
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		if (fileService != null) {
			fileService.close();
		}
	}

	class DownloadTask extends Thread {
		@Override
		public void run() {
			try {
				prepareDownload();
				// 生成一个目标文件，其大小为需要下载文件的总大小
				RandomAccessFile randOut = new RandomAccessFile(targetFile,
						"rw");
				// Presizing the file lets each worker seek straight to its block before earlier
				// blocks are written.
				if (fileLength > 0) {
					randOut.setLength(fileLength);
				}
				randOut.close();
				URL urlm = new URL(url);
				// 如果原先未曾下载或者原先的下载线程数与现在的线程数不一致
				if (threadProgress.size() != threads.length) {
					threadProgress.clear();
					for (int i = 0; i < threads.length; i++) {
						threadProgress.put(i + 1, 0);
					}
					downloadedBytes = 0;
				}
				for (int i = 0; i < threads.length; i++) {
					// 该线程已下载的量
					int offset = threadProgress.get(i + 1);
					// 如果没有下载完成
					if (offset < blockSize && downloadedBytes < fileLength) {
						threads[i] = new DownloadThread(Downloader.this, urlm, savePath, fileName,
								blockSize, threadProgress.get(i + 1), i + 1);
						threads[i].setPriority(7);
						threads[i].start();
					} else {
						threads[i] = null;
					}
				}
				// Rewriting the rows here creates the per-thread rows that updateProgress later
				// changes by thread id.
				fileService.deleteProgress(fileName);
				fileService.saveProgress(fileName, threadProgress);
				while (running) {
					Thread.sleep(sleepMillis);
					// Cleared each round and set again only while some non-null worker is
					// unfinished, so the loop ends once every started worker finishes.
					running = false;
					for (int i = 0; i < threads.length; i++) {
						if (threads[i] != null && !threads[i].isFinished()) {
							running = true;
							// 如果下载失败，重新下载
							if (threads[i].isFailed()) {
								threads[i] = new DownloadThread(Downloader.this,
										urlm, savePath, fileName, blockSize,
										threadProgress.get(i + 1), i + 1);
								threads[i].setPriority(7);
								threads[i].start();
							}
						}
					}
					// The float division keeps the fraction before multiplying: 250 of 1000 bytes
					// gives 25, where integer division would give 0.
					percent = (int) (((float) downloadedBytes) / getFileLength() * 100);
					Logger2.info("FileDownloader", "已下载" + downloadedBytes
							+ "，百分比" + percent);
					if (downloadedBytes > lastDownloaded) {
						stallCount = 0;
						// 记录上一次下载量
						lastDownloaded = downloadedBytes;
					}
					if (cancelled) {
						// 已取消，停止监控
						running = false;
					} else {
						if (percent < 100) {
							// stallCount grows on every poll below 100 percent and resets whenever
							// the byte count rises. With the one-second sleep, more than 600 polls
							// without new bytes, about ten minutes, ends in failure.
							stallCount++;
							if (lastDownloaded == downloadedBytes
									&& stallCount > 600) {
								handler.sendEmptyMessage(Handler_Fail);
								running = false;
								// Setting cancelled makes the workers stop at their next read.
								setCancelled(true);
							} else {
								Message msg = handler.obtainMessage(
										Handler_Progress, percent);
								handler.sendMessage(msg);
							}
						}
					}
					// Completion is judged by byte count, not percent; setting cancelled makes any
					// remaining workers leave their read loops.
					if (downloadedBytes >= getFileLength()) {
						handler.sendMessage(handler
								.obtainMessage(Handler_Finish));
						running = false;
						setCancelled(true);
					}
				}
				// Removes the saved rows once the loop ends, whether the download finished,
				// stalled or was cancelled.
				fileService.deleteProgress(fileName);
				if (percent >= 100 || cancelled) {
					closeDatabase();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(Handler_Fail);
				Logger2.verbose("FileDownloader", "下载失败");
				return;
			}
		}
	}

	/**
	 * 获得一些下载前的准备以及有关信息
	 * 
	 * @throws Exception
	 */
	private void prepareDownload() throws Exception {
		// 默认启动两个线程进行下载
		threads = new DownloadThread[2];
		// isUrlAvailable leaves the probe connection in the connection field, so its
		// Content-Length can be read here.
		if (isUrlAvailable(url)) {// 返回响应码为200
			fileLength = connection.getContentLength();
			connection.disconnect();
			// getContentLength returns -1 when the length is unknown; that is rejected because the
			// blocks cannot be sized.
			if (fileLength <= 0) {
				throw new RuntimeException("Unkown file size ");
			}
		} else {
			if (connection != null) {
				connection.disconnect();
			}
			throw new Exception("responseCode not equal 200 ");
		}
		if (StringUtils.isNotEmpty(savePath)) {
			FileUtils.mkdirs(savePath);
			targetFile = new File(savePath, fileName);
		}
		// 获得下载记录进度类
		fileService = new FileService(context);// 查询数据库相应记录
		// ，如果发现该文件存在但文件大小发生变化则删除进度记录
		if (targetFile.exists()) {
			if (targetFile.length() != fileLength) {
				Logger2.warn("FileDownloader", "文件大小变化，上次%",
						Long.valueOf(targetFile.length()));
				targetFile.delete();
				// 删除进度记录
				fileService.deleteProgress(fileName);
			}
		} else {
			fileService.deleteProgress(fileName);
		}
		// 查询下载记录，如果有则恢复进度位置
		Map<Integer, Integer> logdata = fileService.getProgress(fileName);
		if (logdata.size() > 0) {
			for (Map.Entry<Integer, Integer> entry : logdata.entrySet()) {
				threadProgress.put(entry.getKey(), entry.getValue());
			}
		}
		// The byte count is summed from saved offsets only when every thread has an entry, which
		// matches the reuse check in DownloadTask.
		if (threadProgress.size() == threads.length) {
			for (int i = 0; i < threads.length; i++) {
				downloadedBytes += threadProgress.get(i + 1);
			}
		}
		// 计算每个线程需要下载的数据量
		if (fileLength % threads.length == 0) {
			blockSize = fileLength / threads.length;
		} else {
			blockSize = fileLength / threads.length + 1;
		}
		percent = (int) (((float) downloadedBytes) / getFileLength() * 100);
		Logger2.info("FileDownloader", "文件总大小" + fileLength + "，下载块大小"
				+ blockSize);
		// 显示初始进度
		Message msg = handler.obtainMessage(Handler_Progress, percent);
		handler.sendMessage(msg);
	}

	/**
	 * 检查下载地址是否返回响应码200
	 * 
	 * @throws Exception
	 */
	public boolean isUrlAvailable(String urlString) throws Exception {
		boolean isAvailable = false;
		// A malformed URL throws here, before the try, so it propagates; DNS or connection errors
		// inside the try only make the result false.
		URL url = new URL(urlString);
		Logger2.info("FileDownloader", "下载地址：" + urlString);
		try {
			InetAddress address = InetAddress.getByName(url.getHost());
			Logger2.info("FileDownloader", "ip地址" + address.getHostAddress());
			int responseCode = requestResponseCode(urlString, url);
			Logger2.info("FileDownloader", "响应码" + responseCode);
			if (responseCode == 200) {
				isAvailable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAvailable;
	}

	// 主线程（UI线程）
	// 对于显示控件的界面更新只是由UI线程负责，如果是在非UI线程更新控件的属性值，更新后的显示界面不会反映到屏幕上
	private static final int Handler_Progress = 16385;
	private static final int Handler_Finish = 16386;
	private static final int Handler_Fail = 262163;

	private void initHandler() {
		// Bound to the main looper, so dialog updates and listener calls run on the UI thread
		// whichever thread sends the message.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Handler_Progress:
					if (context != null) {
						Logger2.info("FileDownloader", String.valueOf(msg.obj));
						progressDialog.setProgress((Integer) msg.obj);
					}
					break;
				case Handler_Finish:
					dismissProgress();
					if (finishListener != null) {
						finishListener.onFinish();
					}
					break;
				case Handler_Fail:
					dismissProgress();
					if (errorListener != null) {
						errorListener.onError("下载失败,url=" + url);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showProgress(String msg) {
		if (context != null) {
			progressDialog = DialogUtils.createProgressDialog(context, msg);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void dismissProgress() {
		if (context != null && progressDialog != null) {
			// Clearing the field makes a later finish or failure message skip the cancel.
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	public void setFinishListener(DownloadCallback listener) {
		this.finishListener = listener;
	}

	public void setErrorListener(DownloadErrorListener listener) {
		this.errorListener = listener;
	}

	private int requestResponseCode(final String urlString, final URL url)
			throws IOException {
		// Stored in the field rather than a local because prepareDownload reads its length and
		// disconnects it.
		connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Accept", "*/*");
		connection.setRequestProperty("Accept-Language", "zh-CN");
		connection.setRequestProperty("Referer", urlString);
		connection.setRequestProperty("Charset", "UTF-8");
		connection.setRequestProperty("User-Agent", UserAgent.value);
		// Asks for an uncompressed body so Content-Length matches the bytes that end up on disk.
		connection.setRequestProperty("Accept-Encoding", "identity");
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.connect();
		return connection.getResponseCode();
	}
}
