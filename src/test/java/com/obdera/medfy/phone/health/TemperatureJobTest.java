package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Method;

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

/** 体温统计: a day's basal temperature is recorded, checked for range, and drawn on the chart page. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureJobTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void recordedTemperatureReachesTheChart() throws Exception {
		// No grid title opens it (see the area notes); it is started as the grid's launchActivity does.
		// Drawn (set up in full), since the chart's answer to the page is posted on its WebView.
		TemperatureActivity chart = Robolectric.buildActivity(TemperatureActivity.class, new Intent(
				HealthRoute.discovery(), TemperatureActivity.class).putExtra("item", "").putExtra("code", 0)).setup().get();
		ListView days = (ListView) chart.findViewById(R.id.listview);
		days.performItemClick(null, 0, 0);
		Intent recordIntent = shadowOf(chart).getNextStartedActivityForResult().intent;
		RecordTemperatureActivity record = HealthRoute.start(recordIntent);
		EditText input = (EditText) record.findViewById(R.id.temperature_input);

		input.setText("43");
		record.findViewById(R.id.temperature_save).performClick();
		assertEquals(record.getString(R.string.error_temperature_show), ShadowToast.getTextOfLatestToast());
		input.setText("36.8");
		record.findViewById(R.id.temperature_save).performClick();
		assertTrue(record.isFinishing());

		shadowOf(chart).receiveResult(recordIntent, android.app.Activity.RESULT_OK, null);
		WebView web = (WebView) chart.findViewById(R.id.webview);
		assertEquals("file:///android_asset/line.html", shadowOf(web).getLastLoadedUrl());
		// The page calls demo.clickOnAndroid(); the app answers with the month's temperatures.
		Object bridge = shadowOf(web).getJavascriptInterface("demo");
		Method click = bridge.getClass().getDeclaredMethod("clickOnAndroid");
		click.setAccessible(true);
		click.invoke(bridge);
		StandIn.await(() -> true);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("36.8"));
	}
}
