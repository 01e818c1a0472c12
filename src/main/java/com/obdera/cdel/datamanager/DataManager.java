package com.obdera.cdel.datamanager;

import com.obdera.cdel.datamanager.db.UploadRecordDao;
import com.obdera.cdel.datamanager.store.UploadInfo;
import com.obdera.cdel.datamanager.upload.UploadDataTask;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 数据管理: keeps the result handler of each upload type, and takes records to upload. A
 * submitted record is stored under a new guid and uploaded at once; it stays stored until the
 * server accepts it, and CdelDataService uploads what is left.
 */
public class DataManager {
	private static DataManager instance;
	private final Map<String, UploadResultHandler> handlers = new HashMap<String, UploadResultHandler>();

	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public void register(String type, UploadResultHandler handler) {
		handlers.put(type, handler);
	}

	public UploadResultHandler getCallback(String type) {
		return handlers.get(type);
	}

	public void submit(UploadInfo info) {
		info.setGuid(UUID.randomUUID().toString());
		UploadRecordDao.save(info);
		new UploadDataTask(info, null).upload();
	}
}
