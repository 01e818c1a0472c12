/*
 * Hosts the download settings screen: SettingDownloadView builds the body and owns the controls,
 * and this activity wires the lifecycle and result handling around it. Settings, path info and the
 * import path are loaded once in initData, and settings are reloaded on every onResume. The
 * import-path control leads to PathActivity, and its return refreshes the import path.
 */
package com.obdera.medfy.phone.personal.ui;

import android.content.Intent;
import android.view.View;

import com.obdera.frame.utils.StorageUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.course.ui.PathActivity;
import com.obdera.medfy.phone.personal.extra.SettingDownloadView;

/**
 * 下载设置界面
 */
public class SettingDownloadActivity extends BaseUIActivity {

    /**
     * Assigned only in createBodyView; every other method here dereferences it.
     */
    private SettingDownloadView downloadView;

    @Override
    protected View createBodyView() {
        this.downloadView = new SettingDownloadView(this);
        return downloadView.getView();
    }

    @Override
    protected void initData() {
        downloadView.loadSettings();
        downloadView.updateDownloadPathInfo();
        downloadView.refreshImportPath();
    }

    @Override
    protected void initListeners() {
        downloadView.bindClickListeners();
        downloadView.bindCheckListeners();
        downloadView.setModifyImportClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSdAndOpenPath();
            }
        });
    }

    @Override
    protected void initEvents() {
        titleView.hideRightButton();
        titleView.setTitle("下载设置");
    }

    @Override
    protected void onLeftClick() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads settings each time the screen comes back to the foreground, so the view shows
        // the stored values again.
        downloadView.loadSettings();
    }

    private void checkSdAndOpenPath() {
        // Without usable external storage the path chooser is not opened, and a toast is shown
        // instead.
        if (StorageUtils.isAvailable() == false) {
            ToastUtils.showCenteredShort(activity, "SD卡不可用！");
            return;
        }
        Intent it = new Intent(activity, PathActivity.class);
        startActivityForResult(it, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 refreshes the import path; any other result, including a cancel
        // (0), leaves it unchanged.
        switch (resultCode) {
            case 1:
                downloadView.refreshImportPath();
                break;
            default:
                break;
        }
    }
}
