/*
 * Download callback for courseware files: it mirrors progress into the download table,
 * post-processes each finished file and decides when a download must stop. Progress, total size
 * and completion each update the one row matching both the task's cwareID and its _id. A finished
 * zip is unpacked with the courseware's password and the device key. Any other file starts a paper
 * download and is encrypted with the device key, either re-encoded in place or copied into
 * videofile.dat, depending on DownloadSettings.isUrlEncode. shouldStopDownload enforces the
 * Wi-Fi-only setting.
 */
package com.obdera.medfy.phone.course.task;

import android.content.Context;

import com.obdera.classroom.cwarepackage.download.DownloadSettings;
import com.obdera.classroom.cwarepackage.zip.CwareUnzipper;
import com.obdera.download.down.DownloadListener;
import com.obdera.download.down.DownloadTask;
import com.obdera.encode.Encode;
import com.obdera.frame.crypto.FileCipher;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.FileUtils;
import com.obdera.frame.utils.KeyUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StreamUtils;
import com.obdera.medfy.phone.course.db.CourseDataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 播放器下载模块的回调接口
 */
public class PlayerDownloadInterface implements DownloadListener {

    /**
     * Every use below goes through getApplicationContext().
     */
    private Context context;

    /**
     * 构造方法
     * 
     * @param context
     */
    public PlayerDownloadInterface(Context context) {
        this.context = context;
    }

    /**
     * 更新文件已下载字节数
     */
    @Override
    public void onDownloadSizeChanged(DownloadTask task, int finishedSize) {
        // If no row matches both cwareID and _id, the update changes nothing and raises no error.
        String sql = "update download set downloadsize = ? where cwareID = ? and _id = ?";
        Object[] params = new Object[] {finishedSize, task.getCwareId(), task.getId()};
        DatabaseHelper.getInstance().execSQL(sql, params);
    }

    @Override
    public void onTotalSizeChanged(DownloadTask task, int size) {
        String sql = "update download set size = ? where cwareID = ? and _id = ?";
        Object[] params = new Object[] {size, task.getCwareId(), task.getId()};
        DatabaseHelper.getInstance().execSQL(sql, params);
    }

    /**
     * 更新已下载字节数与总字节数相同
     */
    @Override
    public void onDownloadComplete(DownloadTask task) {
        // Copies the stored total into downloadsize rather than relying on the last progress
        // callback, so a finished task reads as full, and sets isdownload to 1.
        String sql = "update download set downloadsize = size,isdownload = 1 where cwareID = ? and _id = ?";
        Object[] params = new Object[] {task.getCwareId(), task.getId()};
        DatabaseHelper.getInstance().execSQL(sql, params);

    }

    /**
     * Handles a finished file. Names containing ".zip" are unzipped with the courseware zip
     * password and the device key. Any other file gets the paper password and is encrypted with
     * the device key. Returns true when unzip gives anything other than 1 or when encryption
     * throws or fails, and false otherwise.
     */
    @Override
    public boolean onFileDownloaded(File pathMp3, DownloadTask downloadTask) {
        boolean ret = false;
        // This is a substring test, so a name such as "lesson.zip.part" also takes the unzip
        // branch.
        if (pathMp3.getName().contains(".zip")) {
            Logger2.log("PlayerDownloadInterface", "下载完成，下载的是zip需要解压");
            // 1、解压
            String path = pathMp3.getAbsolutePath();
            // The password given to the unzipper is what CourseDataManager.getCwareUrl returns for
            // this task's cware id.
            String pwd = CourseDataManager.getCwareUrl(downloadTask.getCwareId());
            int result = CwareUnzipper.unzip(context.getApplicationContext(), path, pwd, KeyUtils.getKey(context.getApplicationContext()));
            if (result != 1) {
                ret = true;
            }
        } else {
            Logger2.log("PlayerDownloadInterface", "下载完成，下载的不是zip需要处理");
            String pwd = CourseDataManager.getCwareUrl(downloadTask.getCwareId());
            new PaperDownloader(context.getApplicationContext(), pwd, downloadTask, pathMp3.getParentFile().getPath());

            // 判断使用哪种加密方式
            if (DownloadSettings.isUrlEncode()) {
                // 2、加密 音频视频
                try {
                    Encode.reEncodefile4self(pathMp3.getPath(), KeyUtils.getKey(context.getApplicationContext()));// 重新加密
                    // 重命名
                    File afile = new File(pathMp3.getParent(), pathMp3.getName());

                    File bfile = new File(pathMp3.getParent(), "videofile.mp4");
                    afile.renameTo(bfile);

                } catch (Exception e) {
                    Logger2.log("PlayerDownloadInterface", "加密解密失败");
                    e.printStackTrace();
                    ret = true;
                }
            } else {
                InputStream in = null;
                try {
                    // The encrypted copy goes to videofile.dat beside the source, and the source
                    // file is deleted afterwards, only once that copy is written.
                    File desFile = new File(pathMp3.getParent(), "videofile.dat");
                    in = new FileInputStream(pathMp3);
                    boolean encrypted = FileCipher.encryptStream(in, desFile, KeyUtils.getKey(context.getApplicationContext()));
                    // Closing right after encryption releases the source file before it is deleted
                    // below.
                    in.close();
                    if (encrypted) {
                        FileUtils.deleteFile(pathMp3.getAbsolutePath());
                        // 重命名
                        File afile = new File(pathMp3.getParent(), pathMp3.getName());

                        File bfile = new File(pathMp3.getParent(), "videofile.mp4");
                        afile.renameTo(bfile);
                    } else {
                        ret = true;
                    }
                } catch (Exception e) {
                    Logger2.log("PlayerDownloadInterface", "加密解密失败");
                    e.printStackTrace();
                    ret = true;
                    // The close above is skipped when an exception is thrown, so the stream is
                    // closed here instead.
                    StreamUtils.closeQuietly(in);
                }
            }

        }
        return ret;
    }

    @Override
    public boolean shouldStopDownload() {
        // True only off Wi-Fi with the Wi-Fi-only setting on: on mobile data with the setting on
        // the download stops; on Wi-Fi, or with the setting off, it continues.
        return !NetworkUtils.isWifi(context.getApplicationContext()) && DownloadSettings.isWifiOnly();
    }
}
