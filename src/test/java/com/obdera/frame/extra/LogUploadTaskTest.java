package com.obdera.frame.extra;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;

import backend.Backend;

/** "Upload log" in settings: the log file goes up, then the name the server gives it is logged. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTaskTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void logFileIsUploadedAndRecorded() throws Exception {
		File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.obdera.medfy.phone.txt");
		FileOutputStream out = new FileOutputStream(log);
		out.write("line one\n".getBytes("UTF-8"));
		out.close();
		final List<Integer> replies = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.what);
			}
		};

		new LogUploadTask(RuntimeEnvironment.getApplication(), ".txt", handler).execute(log.getPath());
		StandIn.await(() -> !replies.isEmpty());

		assertEquals(Integer.valueOf(11111), replies.get(0));
		assertEquals("YXFJ", Backend.received("/analysisApi/upload/getUploadFile.shtm").get(0).get("origin"));
		Map<String, String> logged = Backend.received("/analysisApi/log/insertLog.shtm").get(0);
		assertEquals("1.txt", logged.get("content"));
		assertEquals("2", logged.get("type"));
	}
}
