package com.obdera.medfy.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.obdera.frame.extra.ConfigManager;

import backend.Backend;

/**
 * The host's part of a start, as a phone does it: the backend stand-in, then the manifest's
 * application and launcher activity under Robolectric. Every activity the app starts is created
 * in turn; it prints the screen it reaches with its texts and writes target/launch.png.
 * Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Backend.start(URI.create(ConfigManager.getInstance().getProperty("courseapi")).getPort());
		try {
			Activity screen = run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			System.out.println("Screen reached: " + screen.getClass().getName());
			printTexts(screen.getWindow().getDecorView(), "  ");
			View root = screen.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/launch.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: " + png.getAbsolutePath());
		} finally {
			Backend.stop();
		}
	}

	/**
	 * Starts the intent's activity, then each activity that the one on top starts, while the clock
	 * runs, until nothing new is started for ten seconds of app time. Returns the one on top.
	 */
	public static Activity run(Intent intent) throws Exception {
		Activity top = start(intent);
		long quiet = 0;
		while (quiet < 10000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(top).getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				top = start(next);
				quiet = 0;
			} else {
				quiet += 100;
			}
		}
		return top;
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		System.out.println("Started: " + type.getName() + " at " + SystemClock.uptimeMillis() + " ms");
		return Robolectric.buildActivity(type, intent).setup().get();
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
