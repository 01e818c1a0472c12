/*
 * Handles the server reply to a "cwareNew" study-behavior upload: when the JSON "code" equals "1"
 * exactly, case-sensitive, the current user's stored new-format records are deleted, and any other
 * code is logged as an error.
 */
package com.obdera.medfy.phone.app.service;

import com.obdera.cdel.datamanager.UploadResultHandler;
import com.obdera.frame.log.Logger2;
import com.obdera.medfy.phone.app.entity.PageExtra;

import org.json.JSONException;
import org.json.JSONObject;

/** cwareNew学习行为提交结果处理类 */
public class NewBehaviorResultHandler extends UploadResultHandler {
    private String logTag = "BehaviorNewWork";

    @Override
    public void handleResult(String result) {
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                String code = object.getString("code");
                if (code != null && code.equals("1")) {
                    UserActionService.deleteOldNewRecords(PageExtra.getUid());
                    Logger2.info(logTag, "code:" + code + " 删除用户的学习记录" + PageExtra.getUid());
                    Logger2.info(logTag, "同步完成学习行为数据");
                } else {
                    Logger2.error(logTag, "提交用户学习记录错误" + object.getString("code"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger2.error(logTag, e.toString());
            }
        }
    }
}
