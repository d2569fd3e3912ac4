/*
 * Downloads one app package by splitting it into one or two blocks, which BlockDownloader workers
 * fetch in parallel into a temporary file that is then renamed to the final package. download
 * drives the sequence: stop if the package is already present, learn the file size, restore or
 * reset per-block progress from the log, pick a storage directory with room, compute the block
 * size and call runDownload. runDownload presizes the file, starts the workers and polls them
 * every 50 ms until all finish, one fails or cancel is called. Workers report through
 * downloadedBytes and updateThreadProgress, and the latter also saves progress for resuming.
 */
package com.mellario.download;

import android.content.Context;
import android.text.TextUtils;

import com.mellario.common.AppGlobals;
import com.mellario.common.ByteUtils;
import com.mellario.common.ByteWriter;
import com.mellario.common.CommonUtils;
import com.mellario.common.NetConfig;
import com.mellario.crypto.DownloadLinkResolver;
import com.mellario.net.ShortLinkClient;
import com.mellario.download2.DownloadTask;
import com.mellario.net2.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class MultiThreadDownloader {
    DownloadTask appInfo;
    private int blockSize;
    private DownloadLogDao logDao;
    private File saveDir;
    /**
     * True while the file size is being fetched; it is cleared only after a successful fetch.
     */
    boolean fetchingInfo;
    private File tempFile;
    private ByteWriter requestParams;
    /**
     * One slot per block; a slot stays null when its block needed no worker.
     */
    private BlockDownloader[] threads;
    private ResumeInfo resumeInfo;
    /**
     * Bytes done per block, keyed by 1-based block index. startThreads unboxes each entry, so
     * every index up to the block count must be present.
     */
    private final Map<Integer, Integer> threadProgress = new ConcurrentHashMap<Integer, Integer>();
    private StorageType storageType = StorageType.SDCARD;
    /**
     * Workers add every received byte here; the download is complete when this equals totalSize.
     */
    final AtomicInteger downloadedBytes = new AtomicInteger();
    int totalSize = 0;
    /**
     * Read by workers: false when the temp file was just created, which makes them discard logged
     * progress.
     */
    boolean resumable = true;
    boolean cancelled = false;

    final void cancel() {
        cancelled = true;
    }

    /**
     * Waits on this object's monitor for up to 50 ms to pace the polling loop; an interrupt only
     * ends the wait early.
     */
    private void pauseBriefly() {
        synchronized (this) {
            try {
                this.wait(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A block that is already full gets no worker, and neither does any block once the shared
     * total reaches the size. Each such block leaves a null slot, which runDownload skips.
     */
    private void startThreads(int bc, boolean useStore) {
        for (int i = 0; i < bc; i++) {
            if (this.threadProgress.get(i + 1) >= this.blockSize || this.downloadedBytes.get() >= this.totalSize) {
                continue;
            }

            this.threads[i] = new BlockDownloader(this, this, "/app/apk", this.tempFile,
                    this.blockSize, this.threadProgress.get(i + 1), i + 1, this.requestParams, useStore);
            this.threads[i].start();
        }
    }

    /**
     * 初始化信息
     */
    private void initProgress(StorageType type, int blocks) {
        // Resets the log to zero progress for blocks 1..blocks and stores the total size, version
        // and storage location for a later resume.
        logDao.deleteLog(this.appInfo.appId);
        threadProgress.clear();
        for (int i = 0; i < blocks; i++) {
            threadProgress.put(i + 1, 0);
        }
        this.downloadedBytes.set(0);

        logDao.saveLog(appInfo.appId, threadProgress, totalSize, appInfo.version, type);
    }

    /**
     * Sets totalSize and appInfo.fileSize, and on any failure reports status 1 and returns false.
     * A logged size for the same version is reused without network access. The direct-link path
     * first obtains a short link when none is stored, by app source 3 or 4, and then asks HttpUtil
     * for the range total. Otherwise a probe for offsets 0..1024 is posted and the size is read
     * from its reply.
     */
    private boolean fetchFileSize(Context context, ByteWriter params, ProgressCallback callback, boolean useStore) {
        if (TextUtils.equals(this.appInfo.version, resumeInfo.version) && resumeInfo.appSize > 0) {
            totalSize = resumeInfo.appSize;
            this.appInfo.fileSize = totalSize;
            if (NetConfig.directLink) {
                appInfo.prepareListener();
            }

            return true;
        }

        if (!useStore && NetConfig.directLink) {
            try {
                if (TextUtils.isEmpty(appInfo.shortLink)) {
                    if (appInfo.appSource == 3) {
                        if (TextUtils.isEmpty(AppGlobals.channelToken)
                                || !DownloadLinkResolver.fetchDownloadUrl(context, appInfo, AppGlobals.channelToken)) {
                            if (callback != null) {
                                callback.onStatus(appInfo, "FromMM", 1);
                            }
                            return false;
                        }
                    } else if (appInfo.appSource == 4) {
                        if (TextUtils.isEmpty(AppGlobals.channelToken)
                                || !ShortLinkClient.createShortLink(AppGlobals.channelToken, appInfo)) {
                            if (callback != null) {
                                callback.onStatus(appInfo, "FromTianYi", 1);
                            }
                            return false;
                        }
                    } else {
                        if (callback != null) {
                            callback.onStatus(appInfo, "FromUnknow", 1);
                        }
                        return false;
                    }

                    // Saves the newly obtained short link with the task record.
                    ApkInfoDao.getInstance(context).update(appInfo);
                }

                this.totalSize = HttpUtil.getRangeTotal("/apk", appInfo.appId, appInfo.versionCode, this.appInfo.shortLink, AppGlobals.requestExtra);

                appInfo.notifyListener();
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onStatus(appInfo, e.getMessage(), 1);
                }
                return false;
            }

            this.appInfo.fileSize = totalSize;

            return true;
        }

        // The probe copies the caller's parameters and adds fields 2009 and 2010 as start and end,
        // as a block request does.
        ByteWriter request = new ByteWriter();
        request.put(params.toByteArray());
        request.putField(2009, 0);
        request.putField(2010, 1024);

        byte[] response = null;
        try {
            if (useStore) {
                response = HttpUtil.postForBytes("/openstore/download", request);
            } else {
                response = HttpUtil.postForBytes("/app/apk", request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onStatus(appInfo, e.getMessage(), 1);
            }
            return false;
        }

        // Reply layout read here: the status int is at offset 8, and 2000 means success with the
        // size at offset 20, so success needs 24 bytes. Otherwise offset 12 holds the message
        // length and the text starts at offset 16.
        if (response == null || response.length < 16) {
            if (callback != null) {
                callback.onStatus(appInfo, null, 1);
            }
            return false;
        }

        if (ByteUtils.readInt(response, 8) == 2000) {
            if (response.length < 24) {
                if (callback != null) {
                    callback.onStatus(appInfo, null, 1);
                }
                return false;
            }
            this.totalSize = ByteUtils.readInt(response, 20);
            this.appInfo.fileSize = totalSize;
        } else {
            int msgLength = ByteUtils.readInt(response, 12);
            // An out-of-range length is clamped to the bytes after the 16-byte header, so the
            // string never reads past the array.
            if (msgLength < 0 || msgLength > response.length - 16) {
                msgLength = response.length - 16;
            }
            String err = new String(response, 16, msgLength);
            if (callback != null) {
                callback.onStatus(appInfo, err, 1);
            }
            return false;
        }

        return true;
    }

    /**
     * 执行下载
     */
    private boolean runDownload(ProgressCallback callback, boolean useStore) {
        // Returns true only when every byte arrived and the temp file was renamed to the final
        // package. Status 2 is reported before any work starts.
        boolean completed = false;
        Process proc = null;
        appInfo.downloadedSize = downloadedBytes.get();
        if (callback != null) {
            callback.onStatus(appInfo, null, 2);
        }

        try {
            RandomAccessFile f = new RandomAccessFile(this.tempFile, "rw");
            // Presizing an empty temp file to the full size lets each worker seek to its block's
            // offset. A file that already has data keeps it for resuming.
            if (totalSize > 0 && tempFile.length() == 0) {
                f.setLength(totalSize);
            }
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
            return completed;
        }

        int bc = threads.length;
        BlockDownloader[] tt = threads;
        startThreads(bc, useStore);

        // A pass leaves finishFlag at 1 only if every slot is null or finished. An unfinished
        // worker whose progress is -1 ends polling at once, and any other unfinished worker forces
        // another pass.
        int finishFlag = 0;
        // a failed thread stops the polling at once
        polling:
        while (finishFlag == 0 && !this.cancelled) {
            this.pauseBriefly();
            if (callback != null) {
                callback.onProgress(appInfo, downloadedBytes.get());
            }

            finishFlag = 1;
            for (int i = 0; i < bc; i++) {
                if (tt[i] == null || tt[i].finished) {
                    continue;
                }

                if (tt[i].progress == -1) {
                    break polling;
                }

                finishFlag = 0;
            }
        }

        // Every worker is stopped even after normal completion. The following pause gives the
        // workers time to leave their read loops before the total is checked.
        for (int j = 0; j < bc; j++) {
            if (tt[j] != null) {
                tt[j].stop();
            }
        }

        pauseBriefly();

        // Completion is judged by the shared byte total, not by the workers' finished flags.
        completed = downloadedBytes.get() == totalSize;
        if (callback != null) {
            callback.onProgress(appInfo, downloadedBytes.get());
        }

        if (completed) {
            appInfo.downloadedSize = totalSize;
            // Any existing package with the same name is removed first so the rename can take its
            // place.
            File finalFile = new File(saveDir, DownloadManager.buildTaskKey(appInfo) + ".apk");
            if (finalFile.exists()) {
                finalFile.delete();
            }

            // Temp-file is ready merging to final apk file; if that fails it stays for the next try
            if (!tempFile.renameTo(finalFile)) {
                return false;
            }
            tempFile.delete();
            // The resume log is dropped because this download no longer needs resuming.
            logDao.deleteLog(appInfo.appId);

            appInfo.extra = finalFile.getPath();
            // On internal storage the package is made readable and writable by all with chmod 666.
            // The code waits for the command, then destroys the process.
            if (storageType == StorageType.PHONE) {
                try {
                    String cmd = "chmod 666 " + appInfo.extra;
                    proc = Runtime.getRuntime().exec(cmd);
                    proc.waitFor();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (proc != null) {
                        proc.destroy();
                    }
                }
            }
        }

        return completed;
    }

    /**
     * Prepare a temporary file for downloading
     *
     * @return whether the temporary file already existed
     */
    private boolean prepareTempFile(File saveDir) {
        // appInfo.extra points at the temp file until completion replaces it with the final path.
        // A failure to create the file is only printed.
        tempFile = new File(saveDir, DownloadManager.buildTaskKey(appInfo) + ".tmp");
        appInfo.extra = tempFile.getPath();

        boolean isExist = true;
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            isExist = false;
        }

        return isExist;
    }


    /**
     * Enough space, ready for downloadings
     */
    private boolean checkPhoneStorage(File saveDir, boolean isExist) {
        // An existing temp file is kept only when its length equals totalSize, meaning it was
        // presized for this size, and it then passes without a space check. Otherwise the file and
        // all progress are discarded, and space is checked as for a new file.
        if (isExist) { // continuable
            if (totalSize != tempFile.length()) {
                tempFile.delete();
                this.downloadedBytes.set(0);
                for (int i = 0; i < this.threads.length; i++) {
                    this.threadProgress.put(i + 1, 0);
                }
                if (!CommonUtils.hasPhoneSpace(this.totalSize)) {
                    return false;
                }

                prepareTempFile(saveDir);
                return true;
            }

            return true;
        } else {
            if (!CommonUtils.hasPhoneSpace(this.totalSize)) {
                return false;
            }

            prepareTempFile(saveDir);
            return true;
        }
    }

    /**
     * Follows the same rules as checkPhoneStorage, but checks space on external storage.
     */
    private boolean checkSdcardStorage(File saveDir, boolean isExist) {
        if (isExist) { // continuable
            if (totalSize != tempFile.length()) {
                tempFile.delete();
                this.downloadedBytes.set(0);
                for (int i = 0; i < this.threads.length; i++) {
                    this.threadProgress.put(i + 1, 0);
                }
                if (!CommonUtils.hasSdcardSpace(this.totalSize)) {
                    return false;
                }

                prepareTempFile(saveDir);
                return true;
            }

            return true;
        } else {
            if (!CommonUtils.hasSdcardSpace(this.totalSize)) {
                return false;
            }

            prepareTempFile(saveDir);
            return true;
        }
    }

    /**
     * Workers call this during and after each chunk; each call writes the whole progress map to
     * the log along with the current storage type.
     */
    protected final void updateThreadProgress(int threadIndex, int progress) {
        threadProgress.put(threadIndex, progress);
        logDao.updateLog(appInfo.appId, threadProgress, appInfo.version, storageType);
    }

    public final void download(Context context, ByteWriter params, DownloadTask downloadTask, ProgressCallback callback, boolean useStore) {
        this.appInfo = downloadTask;
        this.logDao = DownloadLogDao.getInstance(context);
        this.resumeInfo = logDao.getLog(appInfo.appId);
        requestParams = params;

        // A package that is already present ends the task at once with status 0.
        if (ApkFiles.findApkFile(context, downloadTask)) {
            if (callback != null) {
                callback.onStatus(downloadTask, null, 0);
            }
            return;
        }

        fetchingInfo = true;
        boolean success = this.fetchFileSize(context, params, callback, useStore);
        if (!success) {
            return;
        }
        fetchingInfo = false;

        this.totalSize = appInfo.fileSize;
        String errMsg = null;
        int bc = 0;
        if (totalSize > 0) {
            // Files over 4 MiB (4,194,304 bytes) use two blocks; smaller files use one.
            if (totalSize > 4 * 1024 * 1024) {
                bc = 2;
            } else {
                bc = 1;
            }

            threads = new BlockDownloader[bc];

            StorageType storageType = StorageType.SDCARD;
            // Logged progress is reused only for the same version and block count. If nothing has
            // been downloaded yet, the log is reset instead, so the logged location is used only
            // when bytes already exist.
            if (resumeInfo != null && TextUtils.equals(resumeInfo.version, appInfo.version) && resumeInfo.rowCount == bc) {
                this.downloadedBytes.set(resumeInfo.downloadedBytes);
                this.threadProgress.putAll(resumeInfo.threadProgress);

                if (downloadedBytes.get() > 0) {
                    storageType = StorageType.valueOf(resumeInfo.location);
                } else {
                    initProgress(storageType, bc);
                }
            } else {
                initProgress(storageType, bc);
            }

            // The logged location is tried first, then external storage and then internal storage.
            // Each try creates the temp file, and a failed check deletes it and clears saveDir.
            File saveDir = null;
            if (storageType.equals(StorageType.SDCARD)) {
                saveDir = ApkFiles.getApkDir(context);
                if (saveDir != null) {
                    this.resumable = prepareTempFile(saveDir);
                    if (checkSdcardStorage(saveDir, this.resumable)) {
                        this.storageType = StorageType.SDCARD;
                    } else {
                        tempFile.delete();
                        saveDir = null;
                    }
                }
            }

            if (storageType.equals(StorageType.PHONE) && saveDir == null) {
                saveDir = ApkFiles.getInternalDir(context);
                if (saveDir != null) {
                    this.resumable = prepareTempFile(saveDir);
                    if (checkPhoneStorage(saveDir, this.resumable)) {
                        this.storageType = StorageType.PHONE;
                    } else {
                        tempFile.delete();
                        saveDir = null;
                    }
                }
            }

            if (saveDir == null) {// 首选内存不可行的情况，或外存不能存放临时文件的情况
                saveDir = ApkFiles.getApkDir(context);
                if (saveDir != null) {
                    this.resumable = prepareTempFile(saveDir);
                    if (checkSdcardStorage(saveDir, this.resumable)) {
                        this.storageType = StorageType.SDCARD;
                    } else {
                        tempFile.delete();
                        saveDir = null;
                    }
                }

                if (saveDir == null) {
                    saveDir = ApkFiles.getInternalDir(context);
                    if (saveDir != null) {
                        this.resumable = prepareTempFile(saveDir);
                        if (checkPhoneStorage(saveDir, this.resumable)) {
                            this.storageType = StorageType.PHONE;
                        } else {
                            tempFile.delete();
                            saveDir = null;
                        }
                    }
                }
            }
            this.saveDir = saveDir;

            if (this.saveDir != null) {
                if (!this.resumable) { // a new temp file holds none of the logged progress
                    initProgress(this.storageType, bc);
                }
                // blockSize is the ceiling of totalSize / bc. For 5,000,001 bytes and 2 blocks it
                // is 5,000,000 / 2 + 1 = 2,500,001, so block 2 ends at byte 5,000,000.
                this.blockSize = (this.totalSize % bc) == 0 ? this.totalSize / bc : (this.totalSize - 1) / bc + 1;

                success = runDownload(callback, useStore);
            } else {
                success = false;
                errMsg = "手机磁盘空间不足!";
            }
        } else {
            // A size of zero or less counts as failure.
            success = false;
        }

        // The final status is 0 on success and 1 otherwise, and it carries the storage message
        // when no directory had room.
        if (callback != null) {
            callback.onStatus(downloadTask, errMsg, success ? 0 : 1);
        }
    }
}
