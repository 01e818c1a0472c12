package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.ui.RecordTemperatureActivity;
import com.obdera.medfy.phone.health.ui.TemperatureActivity;

/** 体温统计: basal temperatures are recorded for the days shown, checked for range, and drawn on the chart page. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureJobTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** Opens 体温统计 as the grid's launchActivity does, drawn, since the chart's answer to the page is posted on its WebView. */
	private static TemperatureActivity chart() throws Exception {
		// No grid title opens it (see the area notes).
		return Robolectric.buildActivity(TemperatureActivity.class, new Intent(HealthRoute.discovery(), TemperatureActivity.class)
				.putExtra("item", "").putExtra("code", 0)).setup().get();
	}

	/** Taps the list's first row and draws the screen it opens, once its day strip holds every year. */
	private static RecordTemperatureActivity recordFirstRow(TemperatureActivity chart) throws Exception {
		((ListView) chart.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		RecordTemperatureActivity record = Robolectric.buildActivity(RecordTemperatureActivity.class,
				shadowOf(chart).getNextStartedActivityForResult().intent).setup().get();
		Gallery days = (Gallery) record.findViewById(R.id.prency_gallery);
		StandIn.await(() -> days.getAdapter().getCount() > 366);
		return record;
	}

	/** Shows the strip's day before the one selected. */
	private static void dayBefore(RecordTemperatureActivity record) {
		record.findViewById(R.id.prency_leftImageView).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String input(RecordTemperatureActivity record) {
		return ((EditText) record.findViewById(R.id.temperature_input)).getText().toString();
	}

	@Test
	public void recordedTemperatureReachesTheChart() throws Exception {
		TemperatureActivity chart = chart();
		RecordTemperatureActivity record = recordFirstRow(chart);
		EditText input = (EditText) record.findViewById(R.id.temperature_input);
		input.setText("43");
		record.findViewById(R.id.temperature_save).performClick();
		assertEquals(record.getString(R.string.error_temperature_show), ShadowToast.getTextOfLatestToast());
		input.setText("36.8");
		record.findViewById(R.id.temperature_save).performClick();
		assertTrue(record.isFinishing());

		shadowOf(chart).receiveResult(record.getIntent(), android.app.Activity.RESULT_OK, null);
		WebView web = (WebView) chart.findViewById(R.id.webview);
		assertEquals("file:///android_asset/line.html", shadowOf(web).getLastLoadedUrl());
		// The page calls demo.clickOnAndroid(); the app answers with the month's temperatures.
		Object bridge = shadowOf(web).getJavascriptInterface("demo");
		Method click = bridge.getClass().getDeclaredMethod("clickOnAndroid");
		click.setAccessible(true);
		click.invoke(bridge);
		StandIn.await(() -> true);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("36.8"));

		// A second day, the strip's day before the first row's.
		record = recordFirstRow(chart);
		dayBefore(record);
		((EditText) record.findViewById(R.id.temperature_input)).setText("36.5");
		record.findViewById(R.id.temperature_save).performClick();
		assertTrue(record.isFinishing());

		// Reopened, each day shows its own temperature.
		chart = chart();
		ListView days = (ListView) chart.findViewById(R.id.listview);
		assertEquals("36.8℃", ((TextView) days.getAdapter().getView(0, null, days).findViewById(R.id.tem)).getText().toString());
		record = recordFirstRow(chart);
		assertEquals("36.8", input(record));
		dayBefore(record);
		assertEquals("36.5", input(record));
	}
}
