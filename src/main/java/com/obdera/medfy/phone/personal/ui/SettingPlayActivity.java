/*
 * Runs the playback settings screen and follows the download and install of the speed-change
 * plugin through broadcasts on a single action. AddonDownloadReceiver turns each cmd value into
 * status text on SettingPlayView and into the downloading flag in MedfyPreferences. When a
 * download completes, it calls checkAndInstallPlayer, which answers by broadcasting cmd 12
 * (failure) or 13 (success) back to the same receiver. The receiver is registered in onResume and
 * unregistered in onPause, so updates arrive only while the screen is in the foreground.
 */
package com.obdera.medfy.phone.personal.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.course.player.request.InitVitamioThread;
import com.obdera.medfy.phone.personal.extra.SettingPlayView;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.CPUUtils;

import java.io.File;

/**
 *
 * 播放设置界面
 */
public class SettingPlayActivity extends BaseUIActivity {

    /**
     * 状态值：是否正在下载变速插件
     */
    private boolean installing = false;
    /**
     * Replaced with a new instance on each onResume and unregistered in onPause, so at most one is
     * registered at a time.
     */
    private AddonDownloadReceiver downloadReceiver;
    private SettingPlayView playView;

    @Override
    protected View createBodyView() {
        this.playView = new SettingPlayView(this);
        return playView.getView();
    }

    @Override
    protected void initData() {
        playView.refreshSettings();
    }

    @Override
    protected void initListeners() {
        playView.bindViewEvents();
        playView.showJiangyiLayouts();
        playView.bindListeners();
    }

    @Override
    protected void initEvents() {
        titleView.hideRightButton();
        titleView.setTitle("播放设置");
    }

    @Override
    protected void onLeftClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            super.onClick(v);
            break;
        }
    }

    public class AddonDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with no cmd extra keeps -1 and is handled as a download failure.
            int cmd = -1;
            cmd = intent.getIntExtra("cmd", cmd);
            switch (cmd) {
            case 5:
                // percent arrives as a string; for example "42" is shown as "42%".
                String percent = intent.getStringExtra("percent");
                playView.setSpeedupStatus(percent+"%");
                installing = true;
                MedfyPreferences.getInstance().setDownloading(installing);
                break;
            case 8:// 下载完毕
                installing = false;
                MedfyPreferences.getInstance().setDownloading(installing);
                checkAndInstallPlayer();
                break;
            case 11:
                playView.setSpeedupStatus("正在安装");
                // Writes the current installing value back unchanged; this command does not alter
                // the installing state itself.
                MedfyPreferences.getInstance().setDownloading(installing);
                break;
            case 12:
                try {
                    installing = false;
                    MedfyPreferences.getInstance().setDownloading(installing);
                    playView.downloadRequested = false;
                    // Deletes libarm.so from the download folder if it exists; any error is
                    // printed, and the failure toast is still shown.
                    String pn = DownloadHelper.getDownloadPath((Context) null) + File.separator + "libarm.so";
                    File f = new File(pn);
                    if (f.exists()) {
                        f.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtils.showCenteredShort(activity, "安装变速插件失败，请重试！");
                break;
            case 13:// 安装成功
                MedfyPreferences.getInstance().setDownloading(installing);
                // Success switches both the stored preference and the view away from the system
                // player.
                MedfyPreferences.getInstance().setUseSysMediaPlayer(false);
                playView.downloadRequested = false;
                playView.setSpeedupStatus("已安装");
                playView.setUseSystemPlayer(false);
                installing = false;
                ToastUtils.showCenteredShort(activity, "已安装变速插件");
                break;
            case -1:// 下载失败
                playView.downloadRequested = false;
                playView.setSpeedupStatus("下载失败");
                installing = false;
                MedfyPreferences.getInstance().setDownloading(installing);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        playView.refreshSettings();
        registerAddonReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(downloadReceiver);
    }

    private void registerAddonReceiver() {
        downloadReceiver = new AddonDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obdera.libarm.downlaod");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; sendCommand also targets this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }
    }

    private void checkAndInstallPlayer() {
        // Does nothing when the player library is already present; otherwise each path ends in cmd
        // 12 or 13.
        if (!Vitamio.hasLibPlayer(activity)) {
            if (Vitamio.hasLibARM(activity)) {
                // When the isAcc config is not "true", the plugin is used only if the
                // isPlayVitamio preference is set; otherwise the install fails with cmd 12.
                if (!ConfigManager.getInstance().getConfig().getProperty("isAcc").equals("true")) {
                    if (!MedfyPreferences.getInstance().isPlayVitamio()) {
                        sendCommand(12);
                        return;
                    }
                }
                // Even with the library present, an unsupported CPU reports failure.
                if (CPUUtils.isVitamioSupport()) {
                    new InitVitamioThread(activity).start();
                    sendCommand(13);
                } else {
                    sendCommand(12);
                }
            } else {
                // 安装失败
                sendCommand(12);
            }
        }
    }

    /**
     * Broadcasts on the same action with the package set, so the command loops back into this
     * activity's receiver while it is registered.
     */
    private void sendCommand(int cmd) {
        Intent intent = new Intent();
        intent.setAction("com.obdera.libarm.downlaod");
        intent.setPackage(getPackageName());
        intent.putExtra("cmd", cmd);
        sendBroadcast(intent);
    }

}
