package com.obdera.medfy.phone.course.player.request;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import io.vov.vitamio.Vitamio;

/**
 * Loads the downloaded speed plugin (libarm.so) and reports on the plugin broadcast
 * "com.obdera.libarm.downlaod": cmd 11 while installing, then 13 when the player library is
 * there or 12 when it is not (the receiver then removes the broken download).
 */
public class InitVitamioThread extends Thread {

	private final Context context;

	public InitVitamioThread(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		send(11);
		send(Vitamio.hasLibPlayer(context) ? 13 : 12);
	}

	private void send(int cmd) {
		Intent intent = new Intent("com.obdera.libarm.downlaod");
		intent.putExtra("cmd", cmd);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
