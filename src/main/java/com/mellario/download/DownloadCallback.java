/*
 * Turns progress and status callbacks from a download into messages on DownloadManager.handler:
 * what 1001 for progress and what 1000 for status, with arg1 coding the outcome.
 */
package com.mellario.download;

import android.os.Bundle;
import android.os.Message;

import com.mellario.download2.DownloadTask;

final class DownloadCallback implements ProgressCallback {
    DownloadCallback(DownloadJob task) {
        this.task = task;
        lastProgressTime = System.currentTimeMillis();
    }

    final DownloadJob task;

    @Override
    public final void onProgress(com.mellario.download2.DownloadTask apk, int progress) {
        long now = System.currentTimeMillis();

        // Progress is sent only when more than 1000 ms have passed since the last send or since
        // construction. For example, calls at 600 and 1200 ms send only the second, and
        // downloadedSize is updated only then.
        if (now - lastProgressTime > 1000) {
            lastProgressTime = System.currentTimeMillis();
            Message msg = DownloadManager.handler.obtainMessage();
            msg.what = 1001;

            apk.downloadedSize = progress;

            msg.obj = apk;
            DownloadManager.handler.sendMessage(msg);
        }
    }

    @Override
    public final void onStatus(com.mellario.download2.DownloadTask apk, String message, int result) {
        Message msg = DownloadManager.handler.obtainMessage(1000);
        // result 0 gives arg1 1 and result 2 gives arg1 5; any other result is split by task state
        // into deleted (3), paused (4) or failed (2).
        if (result == 0) {
            msg.arg1 = 1;
            msg.obj = apk;
            apk.refreshState();
        } else if (result == 2) {
            msg.arg1 = 5;
            msg.obj = apk;
        } else {
            Bundle bundle = msg.getData();

            if (apk.getState() == DownloadTask.STATE_DELETED) {
                apk.markRemoved();
                msg.arg1 = 3;
                ApkFiles.deleteApkFile(apk);
                message = null;
            } else if (apk.getState() == DownloadTask.STATE_PAUSED) {
                apk.markPaused();

                msg.arg1 = 4;
                message = null;
            } else {
                apk.refreshState();
                msg.arg1 = 2;
            }

            // Only the failure case carries the error text in "info:err"; deletion and pause store
            // null.
            bundle.putString("info:err", message);
            msg.obj = apk;
        }

        DownloadManager.handler.sendMessage(msg);
    }

    long lastProgressTime;
}
