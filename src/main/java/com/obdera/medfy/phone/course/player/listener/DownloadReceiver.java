/*
 * Updates download state on CwareVideo entries in a list shared with its creator, in response to
 * broadcasts that carry a cmd and a serialized DownloadTask. For every cmd except 0, the task is
 * first matched to a list entry, and the broadcast is dropped when nothing matches. cmd 0 reports
 * that downloads stopped and needs no match. Entries are changed in place, so the creator sees the
 * new state in the same list.
 */
package com.obdera.medfy.phone.course.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.download.down.DownloadTask;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.course.db.PlaylistHelper;
import com.obdera.medfy.phone.course.entity.CwareVideo;

import java.util.ArrayList;

public class DownloadReceiver extends BroadcastReceiver {
	/**
	 * A raw list that may also hold objects other than CwareVideo; lookups skip them.
	 */
	private ArrayList downloadList;
	private String courseId;

	public DownloadReceiver(ArrayList downloadList, String courseId) {
		this.downloadList = downloadList;
		this.courseId = courseId;
	}

	/**
	 * Returns the first CwareVideo whose cware and video ids form a DownloadTask equal to the
	 * given one. Nulls and other objects are skipped, and null is returned when nothing matches.
	 */
	private CwareVideo findItemByDownloadIndex(DownloadTask downloadIndex) {
		int index = -1;
		int size = downloadList.size();
		for (int i = 0; i < size; i++) {
			Object item = downloadList.get(i);
			if (item != null && item instanceof CwareVideo) {
				CwareVideo video = (CwareVideo) item;
				if ((new DownloadTask(video.getCwareId(), video.getVideoId()))
						.equals(downloadIndex)) {
					index = i;
					break;
				}
			}
		}
		Object item = null;
		if (index != -1) {
			item = downloadList.get(index);
			if (item != null && item instanceof CwareVideo) {
				return (CwareVideo) item;
			}
		}
		return null;
	}

	@Override
	public void onReceive(Context ctx, Intent data) {
		int cmd = data.getIntExtra("cmd", -1);
		DownloadTask downloadIndex = (DownloadTask) data
				.getSerializableExtra("downloadIndex");
		CwareVideo item = null;
		// The lookup runs for every cmd except 0. An unmatched broadcast returns here even when
		// its cmd is not handled below.
		if (cmd != 0) {
			if (downloadIndex == null || downloadList == null
					|| downloadList.isEmpty()) {
				return;
			}
			item = findItemByDownloadIndex(downloadIndex);
			if (item == null) {
				return;
			}
		}
		switch (cmd) {
		// download error
		case -1:
			// errorType only chooses the toast text. Every error code, listed or not, ends with
			// status 4 set on the entry.
			int errorType = (Integer) data.getSerializableExtra("errorType");
			switch (errorType) {
			case 11:
				ToastUtils.showCenteredShort(ctx,
						"下载完成处理异常，请尝试在【下载设置】中开启备用下载通道");
				break;
			case 12:
				ToastUtils.showCenteredShort(ctx, "下载超时");
				break;
			case 13:
				ToastUtils.showCenteredShort(ctx, "下载失败");
				break;
			case 14:
				ToastUtils.showCenteredShort(ctx,
						"下载地址或存储路径为空");
				break;
			case 15:
				ToastUtils.showCenteredShort(ctx,
						"默认下载路径所在SD卡空间不足");
				item.setDownloadStatus(4);
				break;
			default:
				break;
			}
			item.setDownloadStatus(4);
			break;
		// downloads stopped
		case 0:
			// The toast appears only when the network is down; the rest of the branch runs either
			// way.
			if (!NetworkUtils.isConnected(ctx)) {
				ToastUtils.showCenteredShort(ctx,
						"网络异常，取消全部下载");
			}
			if (item != null && item.getDownloadStatus() > 1) {
				item.setDownloadStatus(4);
			}
			break;
		// download complete
		case 8:
			// The recorded size is replaced by the downloaded bytes, the status becomes 1, and the
			// local path is built from the course id and the video id.
			item.setSize(item.getDownloadedSize());
			item.setDownloadStatus(1);
			item.setDownloadPath(PlaylistHelper
					.getDownloadPath(courseId,item.getVideoId()));
			break;
		default:
			break;
		}

	}

}
