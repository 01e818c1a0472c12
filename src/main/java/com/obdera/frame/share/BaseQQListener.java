/*
 * Base for QQ SDK callbacks that passes only non-empty JSONObject results on to doComplete. A null
 * or empty result is only logged. onError and onCancel do nothing unless a subclass overrides
 * them.
 */
package com.obdera.frame.share;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public abstract class BaseQQListener implements IUiListener {


    private static final String TAG = "QQ";

    @Override
    public void onComplete(Object o) {
        if (null == o) {
            Log.v(TAG, "onComplete 返回为空");
        } else {
            JSONObject responst = (JSONObject) o;
            if (responst != null && responst.length() == 0) {
                Log.v(TAG, "onComplete 返回为空");
            } else {
                doComplete((JSONObject) o);
            }
        }
    }

    protected abstract void doComplete(JSONObject responst);

    @Override
    public void onError(UiError uiError) {
    }

    @Override
    public void onCancel() {
    }
}
