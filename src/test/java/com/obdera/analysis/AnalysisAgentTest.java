/*
 * Tests for AnalysisAgent. Records are written to its database and then uploaded to
 * /CollectMobileData through the Backend helper. The tests check when records are sent, what is
 * removed afterwards and what stays for the next upload. Each test starts from empty login and
 * download tables.
 */
package com.obdera.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.analysis.bean.LoginRecord;
import com.obdera.analysis.db.DownloadVideoInfoDbService;
import com.obdera.analysis.db.UserLoginDbService;
import com.obdera.analysis.model.DeviceInfo;
import com.obdera.analysis.model.Environment2;
import com.obdera.frame.StandIn;

import backend.Backend;

/** Behaviour records kept in the analysis database and uploaded as SyncService drives them. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisAgentTest {
	@Rule
	public StandIn standIn = new StandIn();

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Enabling the agent lets the record calls below write to the database.
		AnalysisAgent.init(context, DeviceInfo.MED66, Environment2.ANDROID_MOBILE);
		AnalysisAgent.setEnabled(true);
		// the agent keeps its database for the process: start each test from empty tables
		new UserLoginDbService(context).deleteAll();
		new DownloadVideoInfoDbService(context).deleteAll();
	}

	@Test
	public void loginRecordIsUploadedThenCleared() {
		AnalysisAgent.recordLogin("10001", "lihua");
		// The login is stored locally before any upload happens.
		assertEquals("10001", new UserLoginDbService(context).queryAll().get(0).getUserId());

		AnalysisAgent.uploadAll();

		// The records arrive as JSON in the jsonstr form field of the first request.
		String json = Backend.received("/CollectMobileData").get(0).get("jsonstr");
		assertTrue(json, json.contains("\"userId\":\"10001\"") && json.contains("\"dataType\":\"login\""));
		// queryAll returns null, not an empty list, once the table is empty.
		assertNull(new UserLoginDbService(context).queryAll());
	}

	@Test
	public void recordsStayWhenTheUploadFails() {
		AnalysisAgent.recordLogin("10001", "lihua");
		// With the backend stopped the upload fails, and the stored record must remain.
		Backend.stop();

		AnalysisAgent.uploadAll();

		assertEquals(1, new UserLoginDbService(context).queryAll().size());
	}

	@Test
	public void aRecordMadeDuringTheUploadStaysForTheNextOne() {
		AnalysisAgent.recordLogin("10001", "lihua");
		// A login recorded while the request is being answered must not be deleted with the batch
		// that was sent.
		Backend.on("/CollectMobileData", r -> {
			AnalysisAgent.recordLogin("10002", "wangfang");
			return Backend.Reply.text("true");
		});

		AnalysisAgent.uploadAll();

		List<LoginRecord> left = new UserLoginDbService(context).queryAll();
		assertEquals(1, left.size());
		// Only 10001 was in the sent batch, so only 10002 is left.
		assertEquals("10002", left.get(0).getUserId());
	}

	@Test
	public void downloadRecordsBeyondTheFiftySentStayForTheNextUpload() {
		// 52 records with at most 50 sent per upload leave 52 − 50 = 2.
		for (int i = 0; i < 52; i++) {
			AnalysisAgent.recordDownload("10001", "c1", "v" + i);
		}
		AnalysisAgent.uploadAll();
		assertEquals(2, new DownloadVideoInfoDbService(context).queryAll().size());
	}

	@Test
	public void downloadRecordsWaitUntilThereAreMoreThanThirty() {
		// 30 download records are not enough to trigger an upload.
		for (int i = 0; i < 30; i++) {
			AnalysisAgent.recordDownload("10001", "c1", "v" + i);
		}
		AnalysisAgent.uploadAll();
		assertTrue(Backend.received("/CollectMobileData").isEmpty());

		AnalysisAgent.recordDownload("10001", "c1", "v30");
		AnalysisAgent.uploadAll();
		String json = Backend.received("/CollectMobileData").get(0).get("jsonstr");
		// The 31st record triggers an upload that includes both the oldest and the newest record.
		assertTrue(json, json.contains("\"v30\"") && json.contains("\"v0\""));
	}
}
