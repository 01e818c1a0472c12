package com.obdera.cdel.datamanager;

/**
 * 上传结果处理: registered per upload type with DataManager; the upload tasks hand it the
 * server's reply after a successful upload.
 */
public abstract class UploadResultHandler {

	public abstract void handleResult(String result);
}
