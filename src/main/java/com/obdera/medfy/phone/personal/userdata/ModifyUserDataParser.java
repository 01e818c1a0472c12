/*
 * Turns the server's reply to a profile change into a map with "code" and "msg" entries, where
 * code "1" means success.
 */
package com.obdera.medfy.phone.personal.userdata;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.request.DataType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改用户信息的结果解析
 */
public class ModifyUserDataParser implements RawParser {


    @Override
    public Object parse(Context context, RequestData requestData, String result) {
        return parseResult(context, requestData, result);
    }

    @Override
    public String getType() {
        return DataType.Modify_UserData.name();
    }

    /**
     * Both keys are always present. Empty input or unparsable JSON gives code "" and the default
     * failure message. A code other than "1" whose msg is empty or the text "null" also gets the
     * default, while on success msg is passed through even when empty. For example, {"code":"0"}
     * yields code "0" with the default message.
     */
    public Map<String, String> parseResult(Context context, RequestData requestData, String result) {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject jobj;
        String code = "";
        String msg = "修改失败";
        if (!TextUtils.isEmpty(result)) {
            try {
                jobj = new JSONObject(result);
                code = jobj.optString("code");
                msg = jobj.optString("msg");
                if (!"1".equals(code)) {
                    if (TextUtils.isEmpty(msg) || "null".equals(msg)) {
                        msg = "修改失败";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        map.put("code", code);
        map.put("msg", msg);
        return map;
    }


}
