/*
 * Builds the help-centre part of the settings screen, registering the clear-cache, online-check
 * and debug rows through the base class. clearCache initializes ApiCache with this context, clears
 * it and reports the outcome with a toast. toggleDebug flips logging and log upload together and
 * saves the new state.
 */
package com.obdera.medfy.phone.personal.extra;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.log.FileNewLogger;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.log.LogUploader;
import com.obdera.frame.model.AppInfo;
import com.obdera.frame.model.DeviceInfo;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.extra.AnnotationManager;
import com.obdera.medfy.phone.app.extra.ViewId;
import com.obdera.medfy.phone.app.extra.ViewLayout;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.util.ToastUtil;

/**
 * 设置view
 */
@ViewLayout(value = R.layout.setting_help_centre_layout)
public class SettingHelpView extends AnnotationManager {

    // 帮助中心相关项
    @ViewId(value = R.id.clear_cache)
    private RelativeLayout clearCacheLayout;

    @ViewId(value = R.id.online_check)
    private RelativeLayout onlineCheckLayout;
    @ViewId(value = R.id.debugButton)
    private RelativeLayout debugLayout;
    @ViewId(value = R.id.rb_textview)
    private TextView rbText;

    public SettingHelpView(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected boolean autoInit() {
        return false;
    }

    @Override
    public void bindClickViews() {

        // Only these three rows are registered for clicks; rbText is the label that toggleDebug
        // rewrites.
        registerClickViews(clearCacheLayout, onlineCheckLayout, debugLayout);
    }


    /**
     * 清空缓存
     */
    public void clearCache() {
        try {
            // The cache is initialized with this context before clear; any exception from either
            // step shows the failure toast.
            ApiCache.init(context);
            ApiCache.clear();
            ToastUtil.showToast(context, ToastUtil.ToastType.SUCC, R.string.setting_clear_cache_success);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(context, ToastUtil.ToastType.ERR, R.string.setting_clear_cache_fail);
        }
    }

    /**
     * 切换调试状态
     */
    public void toggleDebug() {
        // Logger2.enabled decides the branch. LogUploader.enabled is set to the same value, and
        // the saved preference is read from Logger2.enabled after the switch.
        if (Logger2.enabled) {
            Logger2.enabled = false;
            LogUploader.enabled = false;
            rbText.setText("启用调试");
        } else {
            Logger2.enabled = true;
            LogUploader.enabled = true;
            // Enabling installs a file logger built with this context before the first entries,
            // device info and app info, are logged.
            Logger2.setLogger(new FileNewLogger(context));
            Logger2.info("", DeviceInfo.getInfo(context));
            Logger2.info("", AppInfo.getInfo(context));
            rbText.setText("关闭调试");
        }
        MedfyPreferences.getInstance().setUsingDebug(Logger2.enabled);
    }

}
