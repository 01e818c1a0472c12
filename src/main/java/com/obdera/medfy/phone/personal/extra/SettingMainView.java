/*
 * Builds the main settings menu, registering its rows for clicks with the base class; this view
 * contains no handling for any row. It only manages the version label, exposed through
 * getVersionText, and a collapsible help area. In that area one flag keeps the help layout and the
 * send-logger view shown or hidden together.
 */
package com.obdera.medfy.phone.personal.extra;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.extra.AnnotationManager;
import com.obdera.medfy.phone.app.extra.ViewId;
import com.obdera.medfy.phone.app.extra.ViewLayout;

/**
 * 设置view
 */
@ViewLayout(value = R.layout.setting_main_layout)
public class SettingMainView extends AnnotationManager {

    // 选择项
    @ViewId(value = R.id.play_setting)
    private RelativeLayout playSettingLayout;

    @ViewId(value = R.id.download_setting)
    private RelativeLayout downloadSettingLayout;
    @ViewId(value = R.id.other_setting)
    private RelativeLayout otherSettingLayout;

    @ViewId(value = R.id.inform_setting)
    private RelativeLayout informSettingLayout;

    @ViewId(value = R.id.aboutus_setting)
    private RelativeLayout aboutUsLayout;

    @ViewId(value = R.id.praise_setting)
    private RelativeLayout praiseLayout;

    @ViewId(value = R.id.feedback_setting)
    private RelativeLayout feedbackLayout;

    @ViewId(value = R.id.share_setting)
    private RelativeLayout shareLayout;

    @ViewId(value = R.id.detection_setting)
    private RelativeLayout detectionLayout;

    @ViewId(value = R.id.net_setting)
    private RelativeLayout netSettingLayout;
    @ViewId(value = R.id.debugButton)
    private RelativeLayout debugLayout;
    @ViewId(value = R.id.hideButton)
    private RelativeLayout hideLayout;
    @ViewId(value = R.id.logButton)
    private RelativeLayout logLayout;

    @ViewId(value = R.id.setting_version)
    private TextView versionText;
    @ViewId(value = R.id.returnButton)
    private RelativeLayout returnLayout;
    @ViewId(value = R.id.recoveryButton)
    private RelativeLayout recoveryLayout;
    @ViewId(value = R.id.setting_send_logger)
    private View sendLoggerView;

    @ViewId(value = R.id.device_info)
    private RelativeLayout deviceInfoLayout;

    @ViewId(value = R.id.folder_test)
    private RelativeLayout folderTestLayout;
    @ViewId(value = R.id.helpLayout)
    private LinearLayout helpLayout;
    @ViewId(value = R.id.clock_clear)
    private RelativeLayout clockClearLayout;

    /**
     * Starts false, so the first toggleHelpPanel call opens the panels; only toggleHelpPanel
     * changes it.
     */
    private boolean isExpand = false;

    public SettingMainView(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected boolean autoInit() {
        return false;
    }

    @Override
    public void bindClickViews() {
        // Eighteen rows are registered. helpLayout, sendLoggerView and versionText are not among
        // them, so no click is bound to them here.
        registerClickViews(hideLayout, debugLayout, playSettingLayout, downloadSettingLayout, otherSettingLayout,
                informSettingLayout, logLayout, aboutUsLayout, praiseLayout, feedbackLayout,
                shareLayout, detectionLayout, netSettingLayout, returnLayout, deviceInfoLayout, folderTestLayout, clockClearLayout, recoveryLayout);
    }

    public TextView getVersionText() {
        return versionText;
    }


    // 隐藏发送日志界面
    public void hideSendLogger() {
        // Called by toggleHelpPanel, but public, so the send-logger view can also be hidden on its
        // own without changing isExpand.
        sendLoggerView.setVisibility(View.GONE);
    }

    public void showSendLogger() {
        sendLoggerView.setVisibility(View.VISIBLE);
    }

    /**
     * 展开或收起帮助内容
     */
    public void toggleHelpPanel() {
        // The flag flips before the views change, and both panels follow it. Opening shows the
        // send-logger view, then the help layout; closing hides the help layout, then the
        // send-logger view.
        if (isExpand) {
            isExpand = false;
            hideHelpLayout();
            hideSendLogger();
        } else {
            isExpand = true;
            showSendLogger();
            showHelpLayout();
        }
    }

    private void showHelpLayout() {
        helpLayout.setVisibility(View.VISIBLE);
    }

    private void hideHelpLayout() {
        helpLayout.setVisibility(View.GONE);
    }

}
