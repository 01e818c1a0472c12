package com.obdera.medfy.phone.jpush;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.lplayer.utils.Log;
import com.obdera.frame.jpush.core.JPushCommand;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.course.entity.CourseWare;
import com.obdera.medfy.phone.course.db.CourseDataManager;
import com.obdera.medfy.phone.course.ui.CourseWareOpener;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCwareCommand extends JPushCommand {

    private static final String TAG = "UpdateCwareCommand";

    private CourseWare cware;

    @Override
    protected void parseData(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);

            cware = new CourseWare();
            cware.setCwareId(jsonObj.optString("cwareId", "").trim());
            cware.setCwId(jsonObj.optString("cwId", "").trim());
            cware.setCwareName(jsonObj.optString("cwareName", "").trim());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void doAction(Context context) {

        if (cware != null && !TextUtils.isEmpty(cware.getCwareId())) {
            cware.setCwareName(CourseDataManager.formatId(cware.getCwareId()));
        }

        if (cware != null && PageExtra.isLogin() && !TextUtils.isEmpty(cware.getCwareName())
                && !TextUtils.isEmpty(cware.getCwareId())) {
            new CourseWareOpener(context, cware.getCwareId(), cware.getCwareName());
        } else {
            Log.e(TAG, "CWARE IS NULL");
        }
    }

}
