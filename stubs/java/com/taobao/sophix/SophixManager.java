package com.taobao.sophix;

import android.content.Context;

import com.taobao.sophix.listener.PatchLoadStatusListener;

/**
 * Plain stand-in for the Sophix hot-patch SDK, which is not served. There is no patch server
 * here: a query finds no patch, nothing is loaded, and the listener is told so.
 */
public class SophixManager {

    /** The code of the answer: no patch to load. */
    static final int CODE_NO_PATCH = 6;

    private static final SophixManager INSTANCE = new SophixManager();

    private Context context;
    private String appVersion;
    private PatchLoadStatusListener listener;
    private boolean initialized;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Context context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setAesKey(String aesKey) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        initialized = context != null;
    }

    public void queryAndLoadNewPatch() {
        if (listener == null) {
            return;
        }
        if (!initialized) {
            listener.onLoad(0, CODE_NO_PATCH, "not initialized", 0);
        } else {
            listener.onLoad(0, CODE_NO_PATCH, "no patch for app version " + appVersion, 0);
        }
    }
}
