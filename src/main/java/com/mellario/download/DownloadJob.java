/*
 * Runs one download on a WorkerThread and lets another thread stop it. run records the current
 * thread, builds a ByteWriter request of tagged fields and calls MultiThreadDownloader.download
 * with a DownloadCallback that reports to DownloadManager.handler, clearing running once the call
 * returns. cancel stops the downloader and, in one case, aborts the thread.
 */
package com.mellario.download;

import android.content.Context;

import com.mellario.common.AppConstants;
import com.mellario.common.ByteWriter;
import com.mellario.common.CommonUtils;
import com.mellario.download2.DownloadTask;
import com.mellario.threadpool.WorkerThread;

/**
 * Runs one download on a WorkerThread, sending appId, versionCode, encoded client id and extra
 * info.
 */
final class DownloadJob implements Runnable {
    public DownloadJob(Context context, com.mellario.download2.DownloadTask info) {
        this.context = context;
        this.info = info;
    }

    public final com.mellario.download2.DownloadTask getInfo() {
        return info;
    }

    public final boolean isRunning() {
        return running;
    }

    public final synchronized void cancel() {
        downloader.cancel();
        // The worker is aborted only after run has started, while the downloader is still fetching
        // info and the task is marked deleted; otherwise only downloader.cancel applies.
        if (worker != null && downloader.fetchingInfo && info.getState() == DownloadTask.STATE_DELETED) {
            worker.abort();
        }
    }

    @Override
    public final void run() {
        running = true;
        // Throws ClassCastException unless run on a WorkerThread.
        worker = (WorkerThread)Thread.currentThread();
        ByteWriter request = new ByteWriter();
        request.putField(2000, info.appId);
        request.putField(2001, info.versionCode);
        request.putField(83, CommonUtils.toBytes(AppConstants.CLIENT_ID));
        request.putField(2027, CommonUtils.toBytes(info.extraInfo));
        downloader.download(context, request, info, new DownloadCallback(this), cancelled);
        running = false;
    }

    private boolean cancelled;

    private boolean running;

    private WorkerThread worker;

    private final MultiThreadDownloader downloader = new MultiThreadDownloader();

    private Context context;

    private com.mellario.download2.DownloadTask info;
}
