/*
 * Maps battery broadcast extras to one of ten drawable backgrounds on the ImageView given at
 * construction.
 */
package com.obdera.medfy.phone.course.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ImageView;

import com.obdera.medfy.phone.R;

public class BatteryReceiver extends BroadcastReceiver {

	private ImageView batteryIcon;

	public BatteryReceiver(ImageView batteryIcon) {
		this.batteryIcon = batteryIcon;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra defaults to -1, which fails the check below and leaves the icon
		// unchanged.
		int rawlevel = intent.getIntExtra("level", -1);
		int scale = intent.getIntExtra("scale", -1);
		int status = intent.getIntExtra("status", -1);
		int level = -1;
		if (rawlevel >= 0 && scale > 0) {
			// Scaled to a percentage with integer division. For example, level 45 on scale 50
			// gives 45*100/50 = 90, which falls in the 86–99 band and shows icon_electricity90.
			level = rawlevel * 100 / scale;

			// Only the four listed statuses update the icon; any other status value leaves it as
			// it is.
			switch (status) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
			case BatteryManager.BATTERY_STATUS_FULL:
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				// Bands are ten wide up to 60, then 61–75, 76–85 and 86–99, with 100 on its own. A
				// level of 0 matches no branch.
				if (level > 0 && level <= 10) {
					batteryIcon
							.setBackgroundResource((R.drawable.icon_electricity10));
				} else if (10 < level && level <= 20) {
					batteryIcon
							.setBackgroundResource(R.drawable.icon_electricity20);
				} else if (20 < level && level <= 30) {
					batteryIcon
							.setBackgroundResource(R.drawable.icon_electricity30);
				} else if (30 < level && level <= 40) {
					batteryIcon
							.setBackgroundResource(R.drawable.icon_electricity40);
				} else if (40 < level && level <= 50) {
					batteryIcon
							.setBackgroundResource(R.drawable.icon_electricity50);
				} else if (50 < level && level <= 60) {
					batteryIcon
							.setBackgroundResource(R.drawable.icon_electricity60);
				} else if (60 < level && level <= 75) {
					batteryIcon
							.setBackgroundResource(R.drawable.icon_electricity70);
				} else if (75 < level && level <= 85) {
					batteryIcon
							.setBackgroundResource(R.drawable.icon_electricity80);
				} else if (85 < level && level <= 99) {
					batteryIcon
							.setBackgroundResource(R.drawable.icon_electricity90);
				} else if (level == 100) {
					batteryIcon
							.setBackgroundResource(R.drawable.icon_electricity100);
				}
				break;
			}
		}

	}

}
