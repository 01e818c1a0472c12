package com.obdera.medfy.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.extra.ConfigManager;

import backend.Backend;

/**
 * The host's part of a start, as a phone does it: the backend stand-in, then the manifest's
 * application and launcher activity under Robolectric. Every activity the app starts is created
 * in turn; it prints the screen it reaches with its texts and writes target/launch.png.
 * Run: mvn -q test -Dtest=Launcher (a first start; -Dlaunch.next=true for a next one)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The display has the picture's size: the app sizes some views (the home banner) from the display's width.
@Config(qualifiers = "w720dp-h1280dp")
public class Launcher {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Backend.start(URI.create(ConfigManager.getInstance().getProperty("courseapi")).getPort());
		if (Boolean.getBoolean("launch.next")) {
			AppPreferences.getInstance().setBoolean("show_guide", false); // a next start: the guide was seen
		}
		try {
			Activity screen = run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			System.out.println("Screen reached: " + screen.getClass().getName());
			printTexts(screen.getWindow().getDecorView(), "  ");
			// Under Robolectric a TabHost only records its tabs: the host starts the current tab's
			// activity, as the LocalActivityManager does on a phone.
			Activity tab = null;
			if (screen instanceof TabActivity) {
				TabHost host = ((TabActivity) screen).getTabHost();
				tab = run(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
				System.out.println("Tab shown: " + tab.getClass().getName());
				printTexts(tab.getWindow().getDecorView(), "  ");
			}
			Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			View root = screen.getWindow().getDecorView();
			draw(root, canvas, 720, 1280);
			View content = root.findViewById(android.R.id.tabcontent);
			if (tab != null && content != null) {
				int[] at = new int[2];
				content.getLocationInWindow(at);
				canvas.translate(at[0], at[1]);
				draw(tab.getWindow().getDecorView(), canvas, content.getWidth(), content.getHeight());
			}
			File png = new File("target/launch.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: " + png.getAbsolutePath());
		} finally {
			Backend.stop();
		}
	}

	private static void draw(View view, Canvas canvas, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		view.draw(canvas);
	}

	/**
	 * Starts the intent's activity, then each activity that the one on top starts, while the clock
	 * runs, until nothing new is started for ten seconds of app time; one that finishes is
	 * destroyed, as on a phone. Returns the one on top.
	 */
	public static Activity run(Intent intent) throws Exception {
		List<ActivityController<? extends Activity>> started = new ArrayList<>();
		Activity top = start(intent, started);
		long quiet = 0;
		while (quiet < 10000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(top).getNextStartedActivity();
			}
			if (next != null && next.getComponent() == null) {
				android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
						.resolveActivity(next, 0);
				if (info != null) {
					next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				}
			}
			if (next != null && next.getComponent() != null) {
				top = start(next, started);
				quiet = 0;
			} else {
				quiet += 100;
			}
			for (ActivityController<? extends Activity> controller : started) {
				if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
					controller.pause().stop().destroy();
				}
			}
		}
		return top;
	}

	private static Activity start(Intent intent, List<ActivityController<? extends Activity>> started)
			throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		System.out.println("Started: " + type.getName() + " at " + SystemClock.uptimeMillis() + " ms");
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	private static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}
}
