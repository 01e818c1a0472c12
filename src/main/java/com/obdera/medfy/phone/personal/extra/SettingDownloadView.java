/*
 * Builds the download settings screen. It copies stored DownloadSettings values into checkboxes
 * and labels, and it writes each checkbox change back. It also handles clicks that clear
 * downloaded videos, pick the default download mode and choose a download root from the detected
 * storage paths. The storagePaths field is shared by the path click handler, a background search
 * thread and a Handler that runs when the search ends, so the chooser reads the latest list.
 * loadSettings only sets control state, and the write-back listeners come from bindCheckListeners,
 * so calling loadSettings first keeps its setChecked calls from reaching them.
 */
package com.obdera.medfy.phone.personal.extra;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.analysis.AnalysisAgent;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.classroom.cwarepackage.download.DownloadSettings;
import com.obdera.download.down.DownloadManager;
import com.obdera.download.down.DownloadTask;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.FileUtils;
import com.obdera.frame.utils.PlatformUtil;
import com.obdera.frame.utils.SDCardInfo;
import com.obdera.frame.utils.StorageUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.extra.AnnotationManager;
import com.obdera.medfy.phone.app.extra.ViewId;
import com.obdera.medfy.phone.app.extra.ViewLayout;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.app.util.ToastUtil;
import com.obdera.medfy.phone.course.db.CourseDataManager;
import com.obdera.medfy.phone.course.entity.CwareDownloadItem;
import com.obdera.medfy.phone.course.entity.CwareVideo;

import io.vov.vitamio.utils.CPUUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;

/**
 * 设置view
 */
@ViewLayout(value = R.layout.setting_download_layout)
public class SettingDownloadView extends AnnotationManager {
    @ViewId(value = R.id.download_check)
    private CheckBox downloadCheck;
    @ViewId(value = R.id.download_url_check)
    private CheckBox downloadUrlCheck;
    @ViewId(value = R.id.download_setting)
    private TextView downloadSettingText;
    @ViewId(value = R.id.download_video_isType)
    private CheckBox downloadVideoIsType;
    @ViewId(value = R.id.download_default)
    private RelativeLayout downloadDefault;

    @ViewId(value = R.id.modify_import)
    private RelativeLayout modifyImport;

    @ViewId(value = R.id.download_path_default)
    private RelativeLayout downloadPathDefault;
    @ViewId(value = R.id.defaultDownloadSizeTextView)
    private TextView defaultDownloadSizeText;
    @ViewId(value = R.id.defaultDownloadSizeTextView_total)
    private TextView defaultDownloadSizeTotalText;
    @ViewId(value = R.id.defaultDownloadPathTextView)
    private TextView defaultDownloadPathText;

    @ViewId(value = R.id.import_path)
    private TextView importPathText;
    @ViewId(value = R.id.defaultInpormtSizeTextView_total)
    private TextView defaultImportSizeTotalText;
    @ViewId(value = R.id.defaultInpormtSizeTextView)
    private TextView defaultImportSizeText;
    @ViewId(value = R.id.download_delete)
    private RelativeLayout downloadDelete;
    @ViewId(value = R.id.download_thread)
    private CheckBox downloadThread;
    @ViewId(value = R.id.zhuTextView)
    private TextView zhuText;

    /**
     * Root directories of the storage cards. They are set from SDCardInfo when the path row is
     * clicked and are replaced by the background search; the chooser dialog, its item clicks and
     * the search Handler read them, indexed by the chooser's which argument.
     */
    private String[] storagePaths;

    public SettingDownloadView(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected boolean autoInit() {
        // Returns false; the constructor calls init(context) itself right after super.
        return false;
    }

    /**
     * 初始化设置项
     */
    public void loadSettings() {
        // Each stored setting drives one control. The wifi-only, URL-encode and multi-thread
        // booleans map straight to checkboxes. The video-type box is checked only for the string
        // "1", so any other value, null included, leaves it unchecked. Download type 0 shows the
        // video label and every other value shows the audio label.
        boolean boo = DownloadSettings.isWifiOnly();
        if (boo) {
            downloadCheck.setChecked(true);
        } else {
            downloadCheck.setChecked(false);
        }
        String videoType = DownloadSettings.getVideoType();
        if ("1".equals(videoType)) {
            downloadVideoIsType.setChecked(true);
        } else {
            downloadVideoIsType.setChecked(false);
        }
        boolean isCDN = DownloadSettings.isUrlEncode();
        if (isCDN) {
            downloadUrlCheck.setChecked(true);
        } else {
            downloadUrlCheck.setChecked(false);
        }
        boolean showThread = DownloadSettings.isMultiThread();
        if (showThread) {
            downloadThread.setChecked(true);
        } else {
            downloadThread.setChecked(false);
        }
        int downloadType = DownloadSettings.getDownloadType();
        if (downloadType == 0) {
            downloadSettingText.setText(R.string.setting_play_video);
        } else {
            downloadSettingText.setText(R.string.setting_play_audio);
        }
    }

    /**
     * 绑定多选事件
     */
    public void bindCheckListeners() {
        // Each listener writes its checkbox state straight to DownloadSettings, so a change takes
        // effect with no save step; the video-type box stores the strings "1" and "0" rather than
        // a boolean.
        downloadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DownloadSettings.setWifiOnly(true);
                } else {
                    DownloadSettings.setWifiOnly(false);

                }
            }
        });
        downloadUrlCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DownloadSettings.setUrlEncode(true);
                } else {
                    DownloadSettings.setUrlEncode(false);

                }
            }
        });
        downloadVideoIsType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // check
                    if (!CPUUtils.checkFeature()) {
                        // When CPUUtils.checkFeature() returns false a warning toast appears, but
                        // the value "1" is still saved on the next line.
                        ToastUtil.showToast(context, ToastUtil.ToastType.WARNING, R.string.setting_not_support_hd);
                    }
                    DownloadSettings.setVideoType("1");
                } else {
                    DownloadSettings.setVideoType("0");
                }
            }
        });
        downloadThread.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DownloadSettings.setMultiThread(true);
                } else {
                    DownloadSettings.setMultiThread(false);
                }
            }
        });
    }

    /**
     * 绑定点击事件
     */
    public void bindClickListeners() {
        // Asks for confirmation in an ExitDialog, then clears downloaded videos for the current
        // user and platform on a worker thread, which keeps database and file work off the UI
        // thread.
        downloadDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ExitDialog dialog = new ExitDialog(context);
                dialog.show();
                ExitDialog.ExitDialogViews views = dialog.getViews();
                String message = "请注意" + "\n" + "将要清除所有已经关课的课程下载数据，本操作不可恢复，请确认！！！";

                //将字体大小不同显示在一个TextView中
                SpannableString str = new SpannableString(message);
                // Two size spans share one string. "请注意" is 3 chars, so indexes 0 to 3 get 18dp.
                // Index 3 is the newline, so the second span starts at 4 and runs to the end at
                // 12dp.
                str.setSpan(new AbsoluteSizeSpan(18, true), 0, "请注意".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new AbsoluteSizeSpan(12, true), "请注意".length() + 1, message.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                views.messageView.setText(str);
                views.confirmButton.setText("确认");
                views.cancelButton.setText("取消");

                dialog.setConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The confirm dialog closes first; the deletion then runs on a new thread.
                        dialog.cancel();
                        new Thread() {

                            @Override
                            public void run() {
                                // 删除已关课的下载文件
                                DownloadManager downloader = DownloadManager.getInstance();
                                String platform = PlatformUtil.getPlatform(context);
                                String userId = PageExtra.getUid();
                                // Walks every download record for this user and platform, and
                                // every video inside each record.
                                Iterator<CwareDownloadItem> itr = CourseDataManager.getCwareDownloads(userId, platform).iterator();
                                while (itr.hasNext()) {
                                    CwareDownloadItem item = itr.next();
                                    Iterator<CwareVideo> videoItr = item.getVideos().iterator();
                                    while (videoItr.hasNext()) {
                                        CwareVideo video = videoItr.next();
                                        // The task keyed by courseware id and video id serves only
                                        // as a lookup key. contains compares it with the manager's
                                        // tasks using equals, and only on a match is the video
                                        // given the task and passed to updateTask.
                                        DownloadTask task = new DownloadTask(video.getCwareId(), video.getVideoId());
                                        // 取消下载
                                        if (downloader != null && downloader.getTasks().contains(task)) {
                                            video.setDownloadTask(task);
                                            downloader.updateTask(video);
                                        }
                                        // 只删除状态为1或4的视频
                                        if (video.getDownloadStatus() != 1 && video.getDownloadStatus() != 4) {
                                            // Videos in any other status keep their record and
                                            // file; only their task handling above applies to
                                            // them.
                                            continue;
                                        }
                                        // 删除数据库
                                        CourseDataManager.deleteVideoRecord(video.getCwareId(), video.getVideoId());
                                        try {
                                            // An analytics exception is swallowed so it cannot
                                            // stop the file deletion that follows.
                                            AnalysisAgent.recordDelete(PageExtra.getUid(), video.getCwareId(), video.getVideoId());
                                        } catch (Exception e1) {
                                        }
                                        // 删除文件
                                        String path = video.getDownloadPath();
                                        // A null or empty path skips the file delete; the database
                                        // record is already gone by this point.
                                        if (StringUtils.isNotEmpty(path))
                                            FileUtils.delete(path);
                                    }
                                }
                            }
                        }.start();
                        // Runs on the UI thread right after start(), without waiting for the
                        // worker.
                        ToastUtils.showCenteredShort(context, "清理成功！");
                    }
                });
            }
        });
        // Single-choice dialog preselected with the stored download type used as the item index: 0
        // is video, 1 is audio.
        downloadDefault.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
// 设置对话框
                new AlertDialog.Builder(context).setTitle("请选择默认下载模式")
                        .setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(
                        new String[]{"视频", "音频"}, DownloadSettings.getDownloadType(), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 stores type 0 and any other index stores 1; the label is
                                // updated here directly, without reloading the settings.
                                if (which == 0) {
                                    DownloadSettings.setDownloadType(0);
                                    downloadSettingText.setText("视频");
                                } else {
                                    DownloadSettings.setDownloadType(1);
                                    downloadSettingText.setText("音频");
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });

        // Picks a download root. With one known storage path it offers a search for more;
        // otherwise it lists the paths to choose from.
        downloadPathDefault.setOnClickListener(new View.OnClickListener() {
            // Progress dialog of the current search; searchStorage creates it and the Handler
            // closes it.
            ProgressDialog progressDialog;

            @Override
            public void onClick(View v) {
                // A null result does nothing, and a single path asks about searching. Any other
                // length, zero included, goes straight to the chooser.
                storagePaths = SDCardInfo.getInstance(context).getPaths();
                if (storagePaths != null) {
                    if (storagePaths.length == 1) {
                        try {
                            // BadTokenException is caught for the case where the context's window
                            // can no longer host a dialog; the click is then dropped after
                            // logging.
                            askContinueSearch();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            chooseDownloadPath();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            /**
             * 询问是否查找其他存储卡，只有一张存储卡时调用
             */
            private void askContinueSearch() {
                new AlertDialog.Builder(context).setTitle("只识别了一张存储卡").setMessage("是否继续查找其他存储卡")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("查找", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        searchStorage();
                    }
                }).show();
            }

            // Created when bindClickListeners builds this listener, so the no-argument Handler
            // binds to that thread's Looper and handleMessage runs there. The search thread
            // reaches the UI only through this Handler.
            Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // Closes the progress dialog if it is still up, then decides from the
                    // refreshed list.
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }

                    // Fewer than two paths means the search found no second card, e.g. a result of
                    // one path gives the toast; two or more open the chooser.
                    if (storagePaths.length < 2) {
                        ToastUtils.showCenteredShort(context, "未能识别其他存储卡！");
                    } else {
                        try {
                            chooseDownloadPath();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                    }

                }
            };

            /**
             * 查找存储卡 因为查找很费时间，所以放在线程中运行
             */
            private void searchStorage() {

                // The progress dialog is shown before the thread starts, and the Handler closes it
                // when the thread's empty message arrives.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("正在查找...");
                progressDialog.show();
                new Thread() {

                    public void run() {
                        storagePaths = StorageUtils.searchStoragePaths();
                        // The message is sent only after storagePaths is replaced, so the Handler
                        // reads the new list.
                        handler.sendEmptyMessage(0);
                    }

                }.start();
            }

            /**
             * 选择下载路径
             */
            private void chooseDownloadPath() {
                // Lists storagePaths with nothing preselected (-1). The neutral button starts a
                // new search, which reopens this chooser when two or more paths come back.
                new AlertDialog.Builder(context).setTitle("请选择默认下载路径")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(storagePaths, -1, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // 下载路径
                                Properties props = ConfigManager.getInstance().getProperties();

                                // The chosen root gets the configured download folder and the
                                // no-media folder appended. E.g. root /mnt/ext gives /mnt/ext/
                                // followed by the downloadpath property value.
                                String dir = storagePaths[which];
                                String path = dir + File.separator + props.getProperty("downloadpath");
                                String pathNomedia = dir + File.separator + props.getProperty("downloadnomediapath");
                                // 创建目录
                                FileUtils.createDir(path);
                                FileUtils.createDir(pathNomedia);
                                // An existing writable folder is kept. On API 19 and above, an
                                // existing unwritable folder or a missing one is replaced by the
                                // app-specific folder under the same root. Below 19 a missing
                                // folder makes path null, and an existing unwritable one is kept.
                                if (new File(path).exists()) {
                                    // Writability is probed with a test file name inside the new
                                    // folder.
                                    if (SDCardInfo.canWrite(path + "/test")) {
                                        // 可写，直接使用该路径
                                    } else if (Build.VERSION.SDK_INT >= 19) {
                                        // E.g. root /mnt/ext and package a.b give
                                        // /mnt/ext/Android/data/a.b/files/.
                                        path = dir + File.separator + "Android/data/" + context.getPackageName() + "/files/";
                                        try {
                                            // Asks the system for the app's external files folder
                                            // and creates it; a null result throws here and is
                                            // only logged.
                                            context.getExternalFilesDir(null).mkdirs();

                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        FileUtils.createDir(path);
                                        // If the folder still does not exist, a long toast shows
                                        // the path for the user to create by hand. The path stays
                                        // non-empty, so it is still saved below.
                                        if (!new File(path).exists()) {
                                            ToastUtils.showLong(context, "因Android 4.4以上版本限制，须手动创建" + path);
                                        }
                                    }

                                } else if (Build.VERSION.SDK_INT >= 19) {
                                    path = dir + File.separator + "Android/data/" + context.getPackageName() + "/files/";
                                    try {
                                        context.getExternalFilesDir(null).mkdirs();

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    FileUtils.createDir(path);
                                    if (!new File(path).exists()) {
                                        ToastUtils.showLong(context, "因Android 4.4以上版本限制，须手动创建" + path);
                                    }
                                } else {
                                    path = null;
                                }
                                // Only a non-empty path is saved and then shown with its free and
                                // total sizes; null reports failure.
                                if (StringUtils.isNotEmpty(path)) {
                                    DownloadSettings.setDownloadPath(path);
                                    updateDownloadPathInfo();
                                } else {
                                    ToastUtils.showCenteredShort(context, "修改下载路径失败！");
                                }
                                dialog.dismiss();

                            }
                        })
                        .setNeutralButton("查找", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                searchStorage();
                            }
                        }).setNegativeButton("取消", null).show();
            }

        });
    }

    /**
     * 更新下载路径信息
     */
    public void updateDownloadPathInfo() {
        // Reads the effective path through DownloadHelper. When it is empty or not on disk, the
        // labels keep their previous text.
        String downloadPath = DownloadHelper.getDownloadPath(context); // 下载路径
        if (StringUtils.isNotEmpty(downloadPath) && new File(downloadPath).exists()) {
            defaultDownloadPathText.setText(downloadPath);
            defaultDownloadSizeText.setText(StorageUtils.getAvailableSize(context, downloadPath));
            defaultDownloadSizeTotalText.setText(StorageUtils.getTotalSize(context, downloadPath));
            // The note is shown only on API 19 and above and hidden below.
            if (Build.VERSION.SDK_INT >= 19) {
                zhuText.setVisibility(View.VISIBLE);
            } else {
                zhuText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the import folder with its total and free sizes, creating the folder first if it is
     * missing.
     */
    public void refreshImportPath() {
        // Stays empty when no SD card is mounted; otherwise it becomes the external storage root
        // plus the zippath property.
        String importOutDefault = "";
        if (StorageUtils.isSdCardMounted()) {
            String sdcardDir = Environment.getExternalStorageDirectory().getPath() + File.separator;
            // 解压路径
            Properties props = ConfigManager.getInstance().getProperties();
            importOutDefault = sdcardDir + props.getProperty("zippath");
        }
        // The preference lookup is given the computed default to fall back on.
        String importPath = MedfyPreferences.getInstance().getImportPath(importOutDefault);
        File f = new File(importPath);
        if (!f.exists()) {
            // The mkdirs result is not checked; sizes are read for the path either way.
            new File(importPath).mkdirs();
        }

        importPathText.setText(importPath);
        defaultImportSizeTotalText.setText(StorageUtils.getTotalSize(context, importPath));
        defaultImportSizeText.setText(StorageUtils.getAvailableSize(context, importPath));
    }

    /**
     * The caller supplies the action for changing the import path; this view only attaches it to
     * the row.
     */
    public void setModifyImportClickListener(View.OnClickListener l) {
        modifyImport.setOnClickListener(l);
    }

}
