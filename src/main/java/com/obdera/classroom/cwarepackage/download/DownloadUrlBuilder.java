package com.obdera.classroom.cwarepackage.download;

import com.obdera.medfy.phone.course.entity.CwareVideo;

/**
 * The address a video is downloaded from.
 */
public class DownloadUrlBuilder {

	/**
	 * The HD address when the settings ask for HD video and the video has one, else the normal
	 * address; empty while the file is still being made. The key is not part of the address.
	 */
	public static String build(CwareVideo video, int type, String key) {
		String hd = video.getAlternateVideoUrl();
		if (type == 0 && "1".equals(DownloadSettings.getVideoType()) && hd != null && hd.length() > 0) {
			return hd;
		}
		String url = video.getVideoUrl();
		return url == null ? "" : url;
	}
}
