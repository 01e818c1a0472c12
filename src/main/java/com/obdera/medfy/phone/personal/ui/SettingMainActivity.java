/*
 * Runs the main settings screen: SettingMainView supplies the body and click bindings, and onClick
 * routes each view id to a sub-screen, an external intent or a maintenance action. Two handlers
 * carry results back to the UI thread: handler ends the download-recovery progress, and
 * uploadHandler reports log uploads and runs the restart after a data wipe. Six fast taps on the
 * hidden button set the hidden flags of the download and player settings to false. The clear-data
 * flow deletes the app's data directory, clears the API cache and restarts the app one second
 * later.
 */
package com.obdera.medfy.phone.personal.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.obdera.classroom.cdelplayer.PlayerConfig;
import com.obdera.classroom.cwarepackage.download.DownloadSettings;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.AppPreferenceUtil;
import com.obdera.frame.extra.LogUploadTask;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.update.UpdateChecker;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.FileUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.SignatureUtils;
import com.obdera.frame.utils.StorageUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog.ExitDialogViews;
import com.obdera.medfy.phone.app.ui.widget.holder.LoggerUpdateDialog;
import com.obdera.medfy.phone.app.util.DownloadRecovery;
import com.obdera.medfy.phone.app.util.ToastUtil;
import com.obdera.medfy.phone.app.util.ToastUtil.ToastType;
import com.obdera.medfy.phone.login.util.AlterUtil;
import com.obdera.medfy.phone.personal.extra.SettingMainView;
import com.obdera.medfy.phone.personal.widget.ShareBoardView;

import java.io.File;

public class SettingMainActivity extends BaseUIActivity {

    /**
     * Keys passed to AboutActivity under the "setting" extra; index 0 is used by the about-us
     * entry.
     */
    static final String[] settingKeys = new String[]{"about", "question"};

    private SettingMainView mainView;
    private AlterUtil alterUtil;
    private UpdateChecker updateChecker;

    @Override
    protected View createBodyView() {
        mainView  = new SettingMainView(this);
        alterUtil = new AlterUtil(this);
        return mainView.getView();
    }

    @Override
    protected void initData() {
        // Created here and started only from checkUpdate, after the network and device id checks
        // pass.
        updateChecker = new UpdateChecker(activity, "SETTING");
        mainView.getVersionText().setText("V" + DeviceUtils2.getVersionName(this));
    }

    @Override
    protected void initListeners() {
        mainView.bindClickViews();
        // The send-logger entry is hidden every time the screen starts; logs are reached through
        // logButton instead.
        mainView.hideSendLogger();
    }

    @Override
    protected void initEvents() {
        titleView.hideRightButton();
        titleView.setTitle("设置");
        // Assigned here, so the recovery thread started from onClick can only report back once
        // this has run.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent by the recovery thread when recoverDownloads returns; it dismisses the
                    // progress shown before the thread started.
                    case 100:
                        dismissProgress();
                        ToastUtils.showLong(activity, "数据恢复已完成！");
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.download_setting:
                openActivity(SettingDownloadActivity.class);
                break;
            case R.id.play_setting:
                openActivity(SettingPlayActivity.class);
                break;
            case R.id.other_setting:
                openActivity(OtherSettingActivity.class);
                break;
            case R.id.aboutus_setting:
                openAboutPage(settingKeys[0]);
                break;
            case R.id.praise_setting:
                // Any exception from starting the market intent, such as no app handling the
                // market scheme, is swallowed and the click does nothing.
                try {
                	Uri uri = Uri.parse("market://details?id=" + getPackageName());
                	Intent it = new Intent(Intent.ACTION_VIEW, uri);
                	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	startActivity(it);
                } catch (Exception e) {
                }
                break;
            case R.id.feedback_setting:
                openActivity(FeedbackActivity.class);
                break;
            case R.id.share_setting:
                shareApp();
                break;
            case R.id.detection_setting:
                checkUpdate();
                break;

            case R.id.hideButton:
                // 连续快速六击开启隐藏功能。数组左移，最后一个元素放置系统时间，
                // 这样，计算第一个元素与最后一个元素时间差是否在合理范围内即可
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                // With taps at uptimes 5000, 5150, 5300, 5450, 5600 and 5750 ms, the oldest kept
                // time is 5000, so during is 750 and the flags are set; while taps keep coming
                // that fast, each further tap sets them again.
                long during = SystemClock.uptimeMillis() - clickTimes[0];
                if (during <= 1000) {
                    ToastUtil.showToast(this, ToastType.SUCC, "已开启隐藏功能");
                    DownloadSettings.setHidden(false);
                    PlayerConfig.setHidden(false);
                }
                break;
            case R.id.debugButton:
                mainView.toggleHelpPanel();
                break;
            case R.id.logButton:
                showLogUploadDialog();
                break;
            case R.id.net_setting:
                openNetworkSetting();
                break;
            case R.id.device_info:
                openActivity(DeviceInfoActivity.class);
                break;
            case R.id.folder_test:
                openActivity(FileViewActivity.class);
                break;
            case R.id.returnButton:
                showClearDataDialog();
                break;
            case R.id.clock_clear:
                ToastUtils.showCenteredShort(this, "清除数据成功！");
                break;
            case R.id.recoveryButton:
                // Recovery needs a logged-in user id; an empty id shows a toast and returns from
                // onClick.
                if (StringUtils.isEmpty(AppPreferenceUtil.getUid())) {
                    ToastUtils.showLong(activity, "请在登录状态下操作！");
                    return ;
                }
                showProgress("请耐心等待，数据恢复中...");
                // recoverDownloads runs off the UI thread, and its end is posted as message 100 so
                // the progress is dismissed on the handler's thread.
                new Thread() {
                    public void run() {
                        DownloadRecovery.recoverDownloads(activity);
                        handler.sendEmptyMessage(100);
                    }
                }.start();
                break;
        }
    }

    private void openActivity(Class<?> target) {
        Intent it = new Intent(activity, target);
        startActivity(it);
    }

    private void showLogUploadDialog() {
        if (StorageUtils.isAvailable() == false) {
            return;
        }
        // The log file is expected at the external storage root, named as the package name plus
        // ".txt", which is the same path uploadLog builds.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String packageName = SignatureUtils.getPackageInfo(activity).packageName;
        String path = root + File.separator + packageName + ".txt";
        final LoggerUpdateDialog dlg = new LoggerUpdateDialog(activity);
        dlg.show();
        dlg.bindQqShare(path);
        dlg.bindWxShare(path);
        dlg.setOtherClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadLog();
            }
        });
    }

    private void uploadLog() {
        if (StorageUtils.isAvailable() == false) {
            return;
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String packageName = SignatureUtils.getPackageInfo(activity).packageName;
        String path = root + File.separator + packageName + ".txt";
        // LogUploadTask reports through uploadHandler, which closes this screen on either the
        // success or the failure message.
        new LogUploadTask(activity, ".txt", uploadHandler).execute(path);
        alterUtil.showProgress("正在上传日志");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void releaseResources() {
        // Guarded because alterUtil is only set in createBodyView.
        if (alterUtil != null) {
            alterUtil.dismissProgress();
        }
        super.releaseResources();
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    private void openAboutPage(String key) {
        Intent it = new Intent(this, AboutActivity.class);
        // Only the two known keys start AboutActivity; any other key builds the intent but never
        // starts it.
        if (key.equals(settingKeys[0])) {
            Bundle bundle = new Bundle();
            bundle.putString("setting", settingKeys[0]);
            it.putExtras(bundle);
            startActivity(it);
        } else if (key.equals(settingKeys[1])) {
            Bundle bundle = new Bundle();
            bundle.putString("setting", settingKeys[1]);
            it.putExtras(bundle);
            startActivity(it);
        }
    }

    /**
     * Also called from the clear-data confirmation, after the data directory has been deleted.
     */
    public void clearCache() {
        try {
            // init must come before clear; any exception from either shows the failure toast
            // instead.
            ApiCache.init(this);
            ApiCache.clear();
            ToastUtil.showToast(this, ToastType.SUCC, R.string.setting_clear_cache_success);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, ToastType.ERR, R.string.setting_clear_cache_fail);
        }
    }

    private void shareApp() {
        ShareBoardView.showShare(this);
    }

    private void checkUpdate() {
        if (NetworkUtils.isNetworkConnected(this)) {
            String deviceID = DeviceUtils2.getDeviceId(this);
            // A blank device id skips the update check without any toast.
            if (StringUtils.isNotBlank(deviceID)) {
                updateChecker.start();
            }
        } else {
            ToastUtil.showToast(this, ToastType.WARNING, R.string.global_no_internet);
        }
    }

    public void openNetworkSetting() {
        if (NetworkUtils.isNetworkConnected(this)) {
            Intent intent = new Intent(this, NetWorkActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, "请先连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    private void showClearDataDialog() {
        final ExitDialog dialog = new ExitDialog(activity);
        dialog.show();
        ExitDialogViews views = dialog.getViews();
        views.messageView.setText(Html.fromHtml("<font color='#FF0000'>！！！警告！！！</font><br>" + "此操作将永久删除该应用的所有本地数据，包括登录历史，"
                + "缓存数据等，慎用此功能！按确定删除。"));
        views.confirmButton.setText("确定");
        views.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion failures are logged inside deleteDataDirectory, so the cache clear and
                // the delayed restart still run.
                deleteDataDirectory();
                clearCache();
                dialog.dismiss();
                uploadHandler.postDelayed(restartRunnable, 1000);
            }
        });
    }

    private void restartApp() {
        // Resolves the launch intent of the package returned by DeviceUtils2.getMainPackage and
        // starts it with FLAG_ACTIVITY_CLEAR_TOP.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(DeviceUtils2.getMainPackage(activity));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void deleteDataDirectory() {
        // Any failure is logged at debug level and swallowed.
        try {
            String path = "/data/data/" + getPackageName();
            FileUtils.deleteDirectory(path);
            Logger2.info(tag, "删除私有目录数据库");
        } catch (Exception e) {
        	Logger2.debug(tag, e.getMessage());
        }
    }

    /**
     * Uptimes of the last six taps on hideButton, oldest first; all entries start at zero.
     */
    long[] clickTimes = new long[6];
    /**
     * Handles LogUploadTask results, 11111 for success and 101 for failure, and also runs the
     * delayed restart after a data wipe.
     */
    private Handler uploadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 11111) {
                ToastUtils.showCenteredShort(activity, "上传日志成功");
                finish();
            } else if (msg.what == 101) {
                ToastUtils.showCenteredShort(activity, "上传日志失败");
                finish();
            }
        }
    };

    /**
     * Runs one second after the clear-data confirmation: it calls releaseAnalysis on the
     * application, launches the main intent, then restarts the process.
     */
    private Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            ((ModelApplication) ModelApplication.getInstance()).releaseAnalysis();
            restartApp();
            SignatureUtils.restartProcess(activity);
        }
    };

}
