package com.obdera.frame.utils;

import android.app.Activity;
import android.content.Intent;

import com.obdera.frame.extra.AppPreferences;

/**
 * 引导页: opens the app's guide screen once. The screen is the activity that handles the action
 * "<package>.action.GUIDE" in the app's manifest; once it is opened, "show_guide" is cleared so
 * the guide is not shown again. Its last page leads a logged-out user back to the opening screen.
 */
public class GuideUtils {

	public static void showGuide(String version, Activity activity) {
		AppPreferences.getInstance().setBoolean("show_guide", false);
		Intent intent = new Intent(activity.getPackageName() + ".action.GUIDE");
		intent.setPackage(activity.getPackageName());
		intent.putExtra("goto_activity", activity.getClass()); // a logged-out user goes back where the guide was opened
		activity.startActivity(intent);
		activity.finish(); // the opening screen closes, so that its timer opens nothing over the guide
	}
}
