/*
 * Checks what BaseApplication sets up when Robolectric creates it for each test: the parser
 * registry, the User table and the start of UpLoadLogService. It then checks the log upload that a
 * broadcast triggers and tag-based cancelling on the shared Volley queue. Requests go to Backend,
 * run by the StandIn rule.
 */
package com.obdera.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.StandIn;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.UpLoadLogService;
import com.obdera.frame.parser.CheckNameParser;
import com.obdera.frame.parser.LoginParser;
import com.obdera.frame.parser.RawParserFactory;
import com.obdera.frame.parser.RecommendParser;
import com.obdera.frame.parser.RegisterParser;

import backend.Backend;

/** The process start (BaseApplication.onCreate) and the shared Volley queue. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void startSetsUpParsersDatabaseAndLogService() {
		// Robolectric creates the manifest's application before the test, so onCreate has already
		// run and only its effects are checked.
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		RawParserFactory parsers = RawParserFactory.getInstance();
		assertTrue(parsers.getParser("REQUEST_LOGIN") instanceof LoginParser);
		assertTrue(parsers.getParser("REQUEST_RESGITER") instanceof RegisterParser);
		assertTrue(parsers.getParser("REQUEST_CHECKNAME") instanceof CheckNameParser);
		assertTrue(parsers.getParser("REQUEST_RECOMMEND") instanceof RecommendParser);

		// A User row in sqlite_master shows the database was created; the cursor is closed after
		// counting.
		Cursor tables = DatabaseHelper.getInstance().rawQuery("select name from sqlite_master where name = 'User'", null);
		assertEquals(1, tables.getCount());
		tables.close();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpLoadLogService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void uploadLogBroadcastSendsTheLogFile() throws Exception {
		// External storage must read as mounted for the log file to be written at its root, named
		// after the package.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File log = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName() + ".txt");
		log.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(log);
		out.write("started\n".getBytes("UTF-8"));
		out.close();
		// Only onCreate runs here; the broadcast below is then expected to make the service call
		// both log endpoints.
		Robolectric.buildService(UpLoadLogService.class).create();

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.cdeledu.upload_log"));
		// Waits for the insertLog request, then expects exactly one getUploadFile request.
		StandIn.await(() -> !Backend.received("/analysisApi/log/insertLog.shtm").isEmpty());
		assertEquals(1, Backend.received("/analysisApi/upload/getUploadFile.shtm").size());
	}

	@Test
	public void cancelledTagIsNotDelivered() throws Exception {
		final List<String> delivered = new ArrayList<String>();
		String url = ConfigManager.getInstance().getProperty("courseapi") + "/analysisApi/getReccommendList.shtm";
		Response.Listener<String> listener = response -> delivered.add(response);
		BaseApplication app = BaseApplication.getInstance();

		app.addRequest(new StringRequest(url, response -> delivered.add("dropped"), null), "screen-a");
		app.addRequest(new StringRequest(url, listener, e -> delivered.add("error " + e)), "screen-b");
		// Cancelling tag screen-a drops the first request, and settle waits for both to finish.
		// Exactly one entry is left, from screen-b's listener or error listener, and it contains
		// "pkey error".
		app.cancelRequest("screen-a");
		StandIn.settle();

		assertEquals(1, delivered.size());
		assertTrue(delivered.get(0).contains("pkey error"));
	}
}
