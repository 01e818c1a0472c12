/*
 * Downloads one fixed-size block of a file with an HTTP Range request and writes it into the
 * shared target file at that block's position. Threads are numbered from 1, and each resumes from
 * its saved offset inside its block. Each chunk read is reported to the owning Downloader, which
 * saves the progress and watches the finished and failed flags to restart blocks that fail.
 */
package com.obdera.frame.update;

import com.android.volley.toolbox.UserAgent;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	private File file;// 下载的文件
	/**
	 * Holds the bytes already written within this block; it starts at the resumed value.
	 */
	private int offset = 0;// 本块已下载的长度
	private URL url;// 下载路径
	private int blockSize;// 每条线程下载大小
	private Downloader downloader;// File downLoader主类
	/**
	 * The 1-based block number selects both the byte range and the progress row.
	 */
	private int threadId = -1;// 线程id
	private boolean finished = false; // 线程是否下载完毕
	private boolean failed = false; // 线程失败

	public DownloadThread(Downloader downloader, URL url, String savePath,
			String fileName, int blockSize, int offset, int threadId) {
		this.url = url;
		this.blockSize = blockSize;
		this.downloader = downloader;
		this.threadId = threadId;
		this.offset = offset;
		this.file = new File(savePath, fileName);
	}

	@Override
	public void run() {
		int blockLength = this.blockSize;
		// A block whose offset has reached blockSize is complete, so the thread ends without
		// opening a connection.
		if (this.offset < blockLength) {// 未下载完成
			int startPos = blockSize * (threadId - 1) + this.offset;// 开始位置
			// Example: fileLength 1000 with two threads gives blockSize 500, so thread 2 with
			// offset 200 requests bytes 700-999.
			int endPos = blockSize * threadId - 1;// 结束位置
			HttpURLConnection http = null;
			try {
				http = (HttpURLConnection) url.openConnection();
				http.setConnectTimeout(10000);
				http.setReadTimeout(10000);
				http.setRequestMethod("GET");
				http.setRequestProperty("Accept", "*/*");
				http.setRequestProperty("Accept-Language", "zh-CN");
				http.setRequestProperty("Referer", url.toString());
				http.setRequestProperty("Charset", "UTF-8");
				if (endPos > downloader.getFileLength()) {// 不超过文件长度
					endPos = downloader.getFileLength();
				}
				http.setRequestProperty("Range", "bytes=" + startPos + "-"
						+ endPos);
				http.setRequestProperty("User-Agent", UserAgent.value);
				http.setRequestProperty("Connection", "Keep-Alive");
				Logger2.info(
						"DownloadThread",
						"线程id" + threadId + "开始位置" + startPos + "，结束位置"
								+ endPos);
				http.connect();
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
				return;
			}
			InputStream inStream = null;
			RandomAccessFile threadfile = null;
			try {
				int responseCode = http.getResponseCode();
				Logger2.info("DownloadThread",
						"线程id" + threadId + "，响应码=" + responseCode);
				// Only 206 Partial Content is written to the file; any other code is only logged,
				// and both finished and failed stay false.
				if (responseCode == 206) {
					inStream = http.getInputStream();// 获得读取的内容
					byte[] buffer = new byte[1024 * 100];// 缓冲器
					// 获得文件流
					threadfile = new RandomAccessFile(
							this.file, "rwd");
					// Each thread opens the file separately and seeks to its own region, so the
					// blocks never overlap on disk.
					threadfile.seek(startPos);// 定位开始位置
					int newlength = 0;// 新下载的长度
					while ((newlength = inStream.read(buffer, 0, buffer.length)) != -1) {
						// Cancellation is checked after a read returns, and the chunk just read is
						// dropped, so the saved offset still matches what is on disk.
						if (downloader.isCancelled()) {
							break;
						}
						threadfile.write(buffer, 0, newlength);
						// The offset is advanced before saving so the stored value includes the
						// bytes just written; addDownloaded feeds the monitor's overall percent.
						offset = offset + newlength;
						// 写入数据库
						downloader.saveThreadProgress(threadId, offset);
						// 增加已下载数量
						downloader.addDownloaded(newlength);
					}
					threadfile.close();
					inStream.close();
					this.finished = true;
				} else {
					Logger2.error("DownloadThread",
							"线程id" + threadId + "，异常状态码" + responseCode);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				failed = true;
				Logger2.debug("DownloadThread",
						"线程id" + threadId + "，异常" + e.toString());
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				Logger2.debug("DownloadThread",
						"线程id" + threadId + "，异常" + e.toString());
			} finally {
				// Releases the file, stream and connection on every path, including error paths
				// that skipped the explicit closes.
				StreamUtils.closeQuietly(threadfile);
				StreamUtils.closeQuietly(inStream);
				http.disconnect();
			}
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isFailed() {
		return failed;
	}
}
