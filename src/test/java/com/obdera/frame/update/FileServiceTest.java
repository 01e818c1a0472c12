/*
 * Checks FileService's progress store, which is keyed by file name and then by thread. Two files
 * are saved with the same map, thread 1 at 0 and thread 2 at 500. One thread of one file is then
 * updated, and that file is then deleted.
 */
package com.obdera.frame.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The self-update download resumes each thread from the length it saved for that file. */
@RunWith(RobolectricTestRunner.class)
public class FileServiceTest {

	@Test
	public void savedProgressIsResumedPerFileAndThread() {
		FileService service = new FileService(RuntimeEnvironment.getApplication());
		Map<Integer, Integer> progress = new HashMap<Integer, Integer>();
		progress.put(1, 0);
		progress.put(2, 500);
		service.saveProgress("update.apk", progress);
		service.saveProgress("other.apk", progress);

		// Only thread 1 of update.apk moves, to 250. Its thread 2 keeps 500 and other.apk's thread
		// 1 stays 0.
		service.updateProgress("update.apk", 1, 250);
		Map<Integer, Integer> resumed = service.getProgress("update.apk");
		assertEquals(Integer.valueOf(250), resumed.get(1));
		assertEquals(Integer.valueOf(500), resumed.get(2));
		assertEquals(Integer.valueOf(0), service.getProgress("other.apk").get(1));

		// After deletion, update.apk reads back as an empty map, and both of other.apk's threads
		// remain.
		service.deleteProgress("update.apk");
		assertTrue(service.getProgress("update.apk").isEmpty());
		assertEquals(2, service.getProgress("other.apk").size());
	}
}
