package com.obdera.classroom.cwarepackage.download;

import android.content.Context;
import android.os.Environment;

import com.obdera.classroom.cwarepackage.CwareItem;
import com.obdera.frame.extra.ConfigManager;

import java.io.File;

/**
 * Where downloads go and in which form.
 */
public class DownloadHelper {

	/**
	 * The folder the user chose in the settings, else the config's "downloadpath" on external
	 * storage.
	 */
	public static String getDownloadPath(Context context) {
		String path = DownloadSettings.getDownloadPath();
		if (path != null && path.length() > 0) {
			return path;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ ConfigManager.getInstance().getProperties().getProperty("downloadpath");
	}

	/** The media type stored for the video, else the one the settings ask for. */
	public static int getDownloadType(CwareItem item) {
		if (item.getMediaType() >= 0) {
			return item.getMediaType();
		}
		return DownloadSettings.getDownloadType();
	}

	/** True when the downloaded folder holds the video file. */
	public static boolean checkDownloadFile(Context context, String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return new File(path, "videofile.mp4").exists() || new File(path, "videofile.dat").exists();
	}
}
