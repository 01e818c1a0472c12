/*
 * Packages the current user's locally stored study-behavior records as UploadInfo items and hands
 * them to DataManager, with older records as type "cware" and newer ones as "cwareNew". Each
 * method builds a data string from the user id and device id and submits it only when it is
 * non-empty. It then deletes the matching local records.
 */
package com.obdera.medfy.phone.app.service;

import android.content.Context;

import com.obdera.cdel.datamanager.DataManager;
import com.obdera.cdel.datamanager.store.UploadInfo;
import com.obdera.cdel.datamanager.util.OnlineStatus;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;

public class UploadStudyBehavior {

	private Context context;

	public UploadStudyBehavior(Context context) {
		this.context = context;
	}

	/** 同步cware的学习行为 */
	public void uploadCwareRecords() {
		String kcjyStr = UserActionService.buildKcjyStr(PageExtra.getUid(), DeviceUtils2.getDeviceId(context));
		if (StringUtils.isEmpty(kcjyStr)) {
			Logger2.info("SYNC", "没有听课数据");
		} else {
			// 有数据需要同步
			UploadInfo uploadInfo = new UploadInfo();
			// The online status is captured at submit time and travels with the item.
			uploadInfo.setOnline(new OnlineStatus().get());
			uploadInfo.setType("cware");
			uploadInfo.setUid(PageExtra.getUid());
			uploadInfo.setData(kcjyStr);
			DataManager.getInstance().submit(uploadInfo);
			// Local records are deleted right after handing off to DataManager, without waiting
			// for the server reply.
			UserActionService.deleteOldRecords(PageExtra.getUid());
		}
	}

	/** 同步cwareNew的学习记录 */
	public void uploadCwareNewRecords(boolean isNew) {
		String videoStr = UserActionService.buildVideoStr(PageExtra.getUid(), DeviceUtils2.getDeviceId(context));
		Logger2.debug("SYNC", "save cware kcjy time\n");
		if (StringUtils.isEmpty(videoStr)) {
			Logger2.warn("SYNC", PageExtra.getUid() + "的听课记录为空");
		} else {
			// 有数据需要同步
			UploadInfo uploadInfo = new UploadInfo();
			uploadInfo.setOnline(new OnlineStatus().get());
			uploadInfo.setType("cwareNew");
			uploadInfo.setUid(PageExtra.getUid());
			uploadInfo.setData(videoStr);
			DataManager.getInstance().submit(uploadInfo);
			// As with the cware batch, the cwareNew records are removed as soon as the item is
			// submitted.
			UserActionService.deleteOldNewRecords(PageExtra.getUid());
		}
	}

}
