/*
 * Saves one courseware's videos and video parts to the local database on a worker thread. It then
 * signals completion through a Handler. Each optional picture or PDF path is passed through
 * CryptUtils.encrypt with the app cache path before it is stored. All deletes and saves run
 * between one beginTransaction and one endTransaction on the shared DatabaseHelper.
 */
package com.obdera.medfy.phone.course.task;

import android.content.Context;
import android.os.Handler;

import com.obdera.frame.crypto.CryptUtils;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.utils.PathUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.course.db.PlaylistHelper;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.entity.VideoPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoSaveTask implements Runnable {

	private Context context;
	private Handler handler;
	private List<CwareVideo> videos;
	private ArrayList<VideoPart> videoParts;
	private String cwareId;

	/**
	 * The map must hold a List<CwareVideo> under "videos" and an ArrayList<VideoPart> under
	 * "videoParts". The casts are unchecked, so a wrong element type surfaces only when the items
	 * are used in run. A missing "videos" entry makes the loop in run throw.
	 */
	@SuppressWarnings("unchecked")
	public VideoSaveTask(Context context, Handler handler, HashMap map,
			String cwareId) {
		this.context = context;
		this.handler = handler;
		videos = (List<CwareVideo>) map.get("videos");
		videoParts = (ArrayList<VideoPart>) map.get("videoParts");
		this.cwareId = cwareId;
	}

	@Override
	public void run() {

		DatabaseHelper.getInstance().beginTransaction();
		// Existing videos for this courseware are deleted first only when PageExtra.isBuy() is
		// true.
		if (PageExtra.isBuy()) {
			PlaylistHelper.deleteVideos(cwareId);
		}
		String cachePath = PathUtils.getCachePath(context);

		for (CwareVideo video : videos) {
			// Every path starts as "", so an empty source path or a failed encrypt call stores an
			// empty string rather than stopping the save.
			String picLocalPath = "";
			String parentPicPath = "";
			String widePicPath = "";
			String wideLocalPath = "";
			String normal_pdffilePath = "";
			String cuttingPicPath = "";

			if (StringUtils.isNotEmpty(video.getPicPath())) {
				try {
					picLocalPath = CryptUtils.encrypt(cachePath,
							video.getPicPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (StringUtils.isNotEmpty(video.getParentPicPath())) {
				try {
					parentPicPath = CryptUtils.encrypt(cachePath,
							video.getParentPicPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (StringUtils.isNotEmpty(video.getWidePicPath())) {
				try {
					widePicPath = CryptUtils.encrypt(cachePath,
							video.getWidePicPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (StringUtils.isNotEmpty(video.getWideLocalPath())) {
				try {
					wideLocalPath = CryptUtils.encrypt(cachePath,
							video.getWideLocalPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (StringUtils.isNotEmpty(video.getPdfPath())) {
				try {
					normal_pdffilePath = CryptUtils.encrypt(cachePath,
							video.getPdfPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (StringUtils.isNotEmpty(video.getCuttingPicPath())) {
				try {
					cuttingPicPath = CryptUtils.encrypt(cachePath,
							video.getCuttingPicPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The video id is passed through StringUtils.normalize before it is stored; the other
			// video fields are passed through as they are.
			PlaylistHelper.saveVideo(cwareId, StringUtils.normalize(video.getVideoId()),
					video.getVideoName(), video.getChapterId(), picLocalPath, parentPicPath,
					widePicPath, 0, 0, video.getDemoType(),
					video.getLength(), wideLocalPath,
					normal_pdffilePath, cuttingPicPath, video.getVideoType(),
					video.getOrder(), video.getPartId());

		}

		// Parts are saved after all videos, inside the same transaction.
		PlaylistHelper.saveVideoParts(videoParts, cwareId);

		// The transaction is marked successful before endTransaction, keeping the begin, mark, end
		// order that started at the top of run.
		DatabaseHelper.getInstance().setTransactionSuccessful();
		DatabaseHelper.getInstance().endTransaction();

		// The message what value 8 is how the receiving Handler tells that this save has finished;
		// it is delivered on that Handler's thread.
		handler.sendEmptyMessage(8);

	}
}
