/*
 * Drives study-record uploads end to end against Backend, which the StandIn rule starts for each
 * test. A record submitted to DataManager is sent to the SINGLE endpoint and removed from
 * UploadRecordDao. The "cware" handler registered in setUp signals that a round has ended. A
 * record that a failed round leaves in the database is sent once CdelDataService starts, and
 * BatchUploadTask removes every record whose guid it lists.
 */
package com.obdera.cdel.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.cdel.datamanager.db.UploadRecordDao;
import com.obdera.cdel.datamanager.store.AnalysisSettings;
import com.obdera.cdel.datamanager.store.UploadInfo;
import com.obdera.cdel.datamanager.upload.BatchUploadTask;
import com.obdera.frame.StandIn;
import com.obdera.frame.analysis.TokenFetcher;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.utils.DeviceUtils2;

import backend.Backend;

/** Study records: submitted through DataManager, left-overs uploaded by CdelDataService. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
	/**
	 * Path whose received parameter maps the tests read; the batch test appends "B" to it to reach
	 * the batch endpoint.
	 */
	private static final String SINGLE = "/mapi/classroom/versionm/record/saveBatchMessage";

	@Rule
	public StandIn standIn = new StandIn();

	private Context context;
	/**
	 * Filled by the "cware" handler; each test gets a fresh list, so a non-empty list means a
	 * round of this test has ended.
	 */
	private final List<String> handled = new ArrayList<String>();

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// As ModelApplication.initSinks sets them up.
		DataManager.getInstance().register("cware", new UploadResultHandler() {
			@Override
			public void handleResult(String result) {
				handled.add(result);
			}
		});
		AnalysisSettings.getInstance().setAppkey(DeviceUtils2.getMetaAppkey(context));
		AnalysisSettings.getInstance().setPlatformSource("1");
		AnalysisSettings.getInstance().setVersion(DeviceUtils2.getVersionName(context));
	}

	/**
	 * Type "cware" matches the handler key registered in setUp, and uid "10001" is what the first
	 * test expects back as userID.
	 */
	private static UploadInfo record(String data) {
		UploadInfo info = new UploadInfo();
		info.setUid("10001");
		info.setOnline("1");
		info.setType("cware");
		info.setData(data);
		return info;
	}

	/**
	 * requestToken answers asynchronously, so the wait keeps the following submit from running
	 * before a token is stored.
	 */
	private void fetchToken() throws Exception {
		TokenFetcher.requestToken(context);
		StandIn.await(() -> !AppPreferences.getInstance().getToken().isEmpty());
	}

	@Test
	public void submittedRecordIsUploadedAndDropped() throws Exception {
		fetchToken();
		DataManager.getInstance().submit(record("{\"cwareID\":\"c1\",\"time\":120}"));
		StandIn.await(() -> !handled.isEmpty());

		Map<String, String> sent = Backend.received(SINGLE).get(0);
		assertEquals("{\"cwareID\":\"c1\",\"time\":120}", sent.get("studyKcjyTime"));
		assertEquals("10001", sent.get("userID"));
		assertTrue(UploadRecordDao.queryAll().isEmpty());
	}

	@Test
	public void unknownTokenIsRefreshedAndTheUploadRetried() throws Exception {
		// No token is fetched first, yet the test still expects exactly one request at SINGLE and
		// an empty table once the handler reports.
		DataManager.getInstance().submit(record("{\"time\":60}"));
		StandIn.await(() -> !handled.isEmpty());

		assertEquals(1, Backend.received(SINGLE).size());
		assertTrue(UploadRecordDao.queryAll().isEmpty());
	}

	@Test
	public void serviceUploadsWhatAFailedRoundLeft() throws Exception {
		fetchToken();
		// With Backend stopped the round fails, and settle waits for its request to finish so the
		// remaining row can be counted.
		Backend.stop();
		DataManager.getInstance().submit(record("{\"time\":30}"));
		StandIn.settle();
		assertEquals(1, UploadRecordDao.queryAll().size());

		standIn.start();
		Robolectric.buildService(CdelDataService.class).create().startCommand(0, 1);
		StandIn.await(() -> UploadRecordDao.queryAll().isEmpty());
		assertEquals("{\"time\":30}", Backend.received(SINGLE).get(0).get("studyKcjyTime"));
	}

	@Test
	public void batchUploadDropsEveryListedRecord() throws Exception {
		fetchToken();
		UploadInfo a = record("a");
		a.setGuid("g-1");
		UploadInfo b = record("b");
		b.setGuid("g-2");
		UploadRecordDao.save(a);
		UploadRecordDao.save(b);
		final List<Integer> replies = new ArrayList<Integer>();
		// Bound to the main looper, which StandIn.await idles on each pass, so the task's reply is
		// handled there.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				replies.add(msg.what);
			}
		};

		// The guids to delete and the comma-joined data sent as guidList are passed separately;
		// the test expects reply code 1001, that list at the batch path and both rows gone.
		new BatchUploadTask(handler, new String[] { "g-1", "g-2" }, record("g-1,g-2")).upload();
		StandIn.await(() -> !replies.isEmpty());

		assertEquals(Integer.valueOf(1001), replies.get(0));
		assertEquals("g-1,g-2", Backend.received(SINGLE + "B").get(0).get("guidList"));
		assertTrue(UploadRecordDao.queryAll().isEmpty());
	}
}
