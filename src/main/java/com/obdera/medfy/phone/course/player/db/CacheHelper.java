/*
 * Binds a cware, video and user id at construction and forwards each call to static CourseDao
 * methods, with a key given per call. saveIfAbsent checks isCached first, so repeated calls add
 * the video row only once. getProgress leaves out the user id.
 */
package com.obdera.medfy.phone.course.player.db;

import android.content.Context;

import com.obdera.medfy.phone.course.db.CourseDao;

public class CacheHelper {

	private String cwareId, videoId, userId;

	public CacheHelper(Context context, String cwareId, String videoId, String userId) {
		this.cwareId = cwareId;
		this.videoId = videoId;
		this.userId = userId;
	}

	public void saveProgress(String key, int progress) {
		CourseDao.saveProgress(key, videoId, progress, cwareId, userId);
	}

	public void saveIfAbsent(String key, String videoName) {
		if (!isCached(key))
			CourseDao.addVideo(key, cwareId, videoId, userId, videoName);
	}

	public int getProgress(String key) {
		return CourseDao.getProgress(key, videoId, cwareId);
	}

	public boolean isCached(String key) {
		return CourseDao.exists(key, videoId, cwareId, userId);
	}
}
