/*
 * Rebuilds download records for the logged-in user from video files already on storage.
 * recoverDownloads gets storage roots from SDCardInfo, or from StorageUtils.searchStoragePaths
 * when none are found. For each root it scans the app's Android/data files directory and the
 * configured download path. Each scan treats subdirectories as course ware ids and their
 * subdirectories as video ids, and records every video directory holding videofile.mp4.
 */
package com.obdera.medfy.phone.app.util;

import android.content.Context;

import com.obdera.frame.extra.AppPreferenceUtil;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.SDCardInfo;
import com.obdera.frame.utils.StorageUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.course.db.CourseDataManager;

import java.io.File;

public class DownloadRecovery {

    public static void recoverDownloads(Context context) {
        try {
            String uid = AppPreferenceUtil.getUid();
            // Without a user id nothing is recovered, since every record is written with the uid.
            if (StringUtils.isEmpty(uid)) {
                return;
            }
            String[] sdCards = SDCardInfo.getInstance(context).getSdCardPaths();
            if (sdCards != null && sdCards.length > 0) {
                recoverFromAppDirs(context, sdCards, uid);
                recoverFromSdCardDownloadPath(sdCards, uid);
            } else {
                sdCards = StorageUtils.searchStoragePaths();
                if (sdCards != null && sdCards.length > 0) {
                    recoverFromAppDirs(context, sdCards, uid);
                    recoverFromSdCardDownloadPath(sdCards, uid);
                }
            }
        } catch (Exception e) {

            // Any exception in the scan, such as a course directory whose listing returns null,
            // ends the whole recovery and is only printed.
            e.printStackTrace();
        }

    }

    private static void recoverFromSdCardDownloadPath(String[] sdCards, String uid) {
        String downloadPath = ConfigManager.getInstance().getProperties().getProperty("downloadpath");
        File sdBaseDir;
        for (String path : sdCards) {
            sdBaseDir = new File(path + File.separator + downloadPath);
            scanDownloadDir(sdBaseDir, uid);
        }
    }

    private static void recoverFromAppDirs(Context context, String[] sdCards, String uid) {
        File appDir;
        String pkgName = context.getPackageName();
        for (String path : sdCards) {
            appDir = new File(path + File.separator + "Android/data/" + pkgName + "/files/");
            scanDownloadDir(appDir, uid);
        }
    }

    private static void scanDownloadDir(File downDir, String uid) {
        if (!downDir.exists()) {
            return;
        }
        File[] cwList = downDir.listFiles();
        if (null == cwList || cwList.length == 0) {
            return;
        }
        String cwareid;
        // Hidden entries and plain files are skipped at both levels. For example,
        // root/downloadpath/123/456/videofile.mp4 yields cwareid 123 and videoid 456.
        for (File cwDir : cwList) {
            cwareid = cwDir.getName();
            if (cwDir.isDirectory() && !cwDir.isHidden()) {
                File[] videoList = cwDir.listFiles();
                for (File videoDir : videoList) {
                    if (videoDir.isDirectory() && !videoDir.isHidden()) {

                        String videoid = videoDir.getName();
                        File videoDat = new File(videoDir, "videofile.dat");
                        File videoMp4 = new File(videoDir, "videofile.mp4");
                        if (videoMp4.exists()) {
                            // The mp4 length is passed for both size arguments, along with the
                            // fixed values 0 and 1 and the video directory path.
                            CourseDataManager.addDownloadRecord(cwareid, videoid, 0,
                                    uid, 1, videoDir.getAbsolutePath(),
                                    videoMp4.length(), videoMp4.length());
                            Logger2.info("DownloadRecovery", "从文件恢复下载记录cwareid=" + cwareid + ",videoid="
                                    + videoid);
                        }
                    }
                }
            }
        }

    }
}
