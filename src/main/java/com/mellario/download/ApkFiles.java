/*
 * Locates, checks and removes downloaded APK files for download tasks. getApkDir builds a folder
 * named after the app's package under CommonUtils.getStorageRoot, adds subDir when it is set, and
 * creates the folder if it is absent. findApkFile looks there first, then in the internal files
 * directory, for DownloadManager.buildTaskKey(task) plus ".apk". A found archive is accepted only
 * when its package name and versionCode match the task; the task then records the path in extra
 * and counts as fully downloaded, and any other found file is deleted.
 */
package com.mellario.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mellario.common.CommonUtils;
import com.mellario.download2.DownloadTask;
import com.mellario.threadpool.ThreadPools;

import java.io.File;

public final class ApkFiles {
    /**
     * Optional extra folder level under the package folder; null or empty adds none.
     */
    public static String subDir;

    public static File getInternalDir(Context context) {
        return context.getFilesDir();
    }

    public static void deleteApkFile(DownloadTask task) {
        // Deletion runs on the network pool, but the downloaded bytes are reset at once, so the file may
        // still exist briefly.
        String path = task.extra;
        if (path != null) {
            FileDeleteTask d = new FileDeleteTask(path);
            ThreadPools.submitNetwork(d);
        }
        task.downloadedSize = 0;
    }

    public static boolean findApkFile(Context context, DownloadTask task) {
        File external = getApkDir(context);
        String path = null;

        if (external != null) {
            File file = new File(external, DownloadManager.buildTaskKey(task) + ".apk");

            if (file.exists()) {
                path = file.getPath();
            }
        }

        // The internal files directory is searched only when the external folder is unavailable or
        // lacks the file.
        if (path == null) {
            File internal = context.getFilesDir();
            if (internal != null) {
                File file = new File(internal, DownloadManager.buildTaskKey(task) + ".apk");

                if (file.exists()) {
                    path = file.getPath();
                }
            }
        }

        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                // A null result for an unparsable archive, or any package or versionCode mismatch,
                // leads to the deletion below.
                boolean found = info != null && info.versionCode == task.versionCode &&
                    info.packageName.equals(task.name);

                if (found) {
                    task.extra = path;
                    task.downloadedSize = task.fileSize;

                    return true;
                } else {
                    file.delete();
                }
            }
        }

        return false;
    }

    public static File getApkDir(Context context) {
        File dir = null;
        dir = CommonUtils.getStorageRoot();
        if (dir != null) {
            dir = new File(dir, context.getPackageName());
            if (!TextUtils.isEmpty(subDir)) {
                dir = new File(dir, subDir);
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return dir;
    }

    static int counter = 0;
}
