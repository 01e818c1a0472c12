package com.taobao.sophix.listener;

/**
 * Plain stand-in for the Sophix hot-patch SDK, which is not served: hears how a patch query
 * ended.
 */
public interface PatchLoadStatusListener {

    /**
     * @param mode               0
     * @param code               1 when a patch was loaded; the stand-in never loads one
     * @param info               what happened, in words
     * @param handlePatchVersion the version of the patch handled, 0 for none
     */
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
