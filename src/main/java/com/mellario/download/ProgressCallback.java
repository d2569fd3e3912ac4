package com.mellario.download;

import com.mellario.download2.DownloadTask;

/**
 * Receives the progress and the end (result 0 done, 1 failed, 2 started) of a download.
 */
interface ProgressCallback {

    /**
     * downloaded is the amount of task received so far.
     */
    void onProgress(DownloadTask task, int downloaded);

    void onStatus(DownloadTask task, String message, int result);
}
