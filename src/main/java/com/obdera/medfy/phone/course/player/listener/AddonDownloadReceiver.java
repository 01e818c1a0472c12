/*
 * Handles plugin download broadcasts by reading the cmd extra. Each known cmd (failure,
 * completion, installing, install failure, installed) updates the downloading flag or the player
 * preference, shows a toast, or both. Completion calls installPlugin. That method starts
 * InitVitamioThread only when all of these hold: the player library is absent, the ARM library is
 * present, the CPU is supported, and either the isAcc property is "true" or the isPlayVitamio
 * preference is set.
 */
package com.obdera.medfy.phone.course.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.FileUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.course.player.request.InitVitamioThread;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.CPUUtils;

import java.io.File;

public class AddonDownloadReceiver extends BroadcastReceiver {

	private Context context;

	public AddonDownloadReceiver(Context context) {
		// Toasts use this stored context, not the one passed to onReceive.
		this.context = context;
	}

	private void installPlugin() {
		if (!Vitamio.hasLibPlayer(context) && Vitamio.hasLibARM(context)) {
			if (!ConfigManager.getInstance().getProperties().getProperty("isAcc").equals("true")) {
				if (!MedfyPreferences.getInstance()
						.isPlayVitamio())
				return;
			}
			if (!CPUUtils.isVitamioSupport())
				return;
			new InitVitamioThread(context).start();
			// The system player is switched off as soon as the thread starts, before any cmd 13
			// broadcast arrives.
			MedfyPreferences.getInstance().setUseSysMediaPlayer(
					false);
		}
	}

	@Override
	public void onReceive(Context ctx, Intent data) {
		int cmd = data.getIntExtra("cmd", -1);
		switch (cmd) {
		// download failed
		case -1:
			MedfyPreferences.getInstance().setDownloading(
					false);
			ToastUtils.showCenteredShort(
					context, "下载失败");
			break;
		// plugin downloaded, install it
		case 8:
			MedfyPreferences.getInstance().setDownloading(
					false);
			this.installPlugin();
			break;
		// installing
		case 11:
			ToastUtils.showCenteredShort(context,
					"正在安装变速插件");
			break;
		// install failed, remove the broken library
		case 12:
			try {
				MedfyPreferences.getInstance().setDownloading(
						false);
				// Removes libarm.so from the download directory, so a later attempt does not find
				// the failed file.
				FileUtils.deleteFile(DownloadHelper.getDownloadPath(context)
						+ File.separator + "libarm.so");
			} catch (Exception e) {
				e.printStackTrace();
			}
			ToastUtils.showCenteredShort(context,
					"安装变速插件失败，请重试！");
			break;
		// installed
		case 13:
			MedfyPreferences.getInstance().setDownloading(
					false);
			MedfyPreferences.getInstance().setUseSysMediaPlayer(
					false);
			ToastUtils.showCenteredShort(
					context, "已安装变速插件");
			break;
		default:
			break;
		}
	}

}
