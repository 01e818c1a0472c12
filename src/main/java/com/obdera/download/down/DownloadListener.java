package com.obdera.download.down;

import java.io.File;

/**
 * Callbacks of the download manager, called on its worker thread.
 */
public interface DownloadListener {

	/** The bytes written so far. */
	void onDownloadSizeChanged(DownloadTask task, int finishedSize);

	/** The length of the whole file, once the server tells it. */
	void onTotalSizeChanged(DownloadTask task, int size);

	/** Called after onFileDownloaded has handled the file without failure. */
	void onDownloadComplete(DownloadTask task);

	/** Handles the finished file; returns true when handling failed. */
	boolean onFileDownloaded(File file, DownloadTask task);

	/** True stops every download, for example on mobile data with the Wi-Fi-only setting. */
	boolean shouldStopDownload();
}
