/*
 * Handles the server reply to a "cware" study-behavior upload, deleting the current user's stored
 * records only when the JSON "code" equals "1", ignoring case.
 */
package com.obdera.medfy.phone.app.service;

import com.obdera.cdel.datamanager.UploadResultHandler;
import com.obdera.frame.log.Logger2;
import com.obdera.medfy.phone.app.entity.PageExtra;

import org.json.JSONException;
import org.json.JSONObject;

/** cware学习行为提交结果处理类 */
public class BehaviorResultHandler extends UploadResultHandler {

	private String logTag = "BihaverWork";

	@Override
	public void handleResult(String result) {
		if (result != null) {
			JSONObject object;
			// Unparseable JSON or a missing "code" key throws JSONException, which is only
			// printed, so the records stay for a later upload.
			try {
				object = new JSONObject(result);
				String code = object.getString("code");
				if (code != null && code.equalsIgnoreCase("1")) {
					UserActionService.deleteOldRecords(PageExtra.getUid());
					Logger2.info(logTag, "code:" + code + " 删除用户的学习记录" + PageExtra.getUid());
					Logger2.info(logTag, "同步完成学习行为数据");
				} else {
					Logger2.error(logTag, "提交用户学习记录错误" + object.getString("code"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
