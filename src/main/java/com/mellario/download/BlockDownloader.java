/*
 * Downloads one numbered block of a file into a shared temporary file on its own worker thread.
 * run splits the block's remaining bytes into chunks sized by network mode, downloadRange gives
 * each chunk up to two attempts, and downloadChunk opens a stream, checks the reply header and
 * writes bytes at their file offset. The owning MultiThreadDownloader polls progress and finished;
 * -1 in progress marks a block that has stopped, whether it failed or was already complete. start
 * must be called to run the block, and stop ends its read loops.
 */
package com.mellario.download;

import com.mellario.common.AppGlobals;
import com.mellario.common.ByteUtils;
import com.mellario.common.ByteWriter;
import com.mellario.common.CommonUtils;
import com.mellario.common.NetConfig;
import com.mellario.net2.ErrorCodeException;
import com.mellario.net2.HttpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

final class BlockDownloader implements Runnable {
    /**
     * Volatile because stop() sets it from the polling thread while the worker's read loops check
     * it.
     */
    private volatile boolean aborted;
    private com.mellario.threadpool.WorkerThread thread;
    final MultiThreadDownloader owner;
    /**
     * Read by the owner's polling loop; true once every byte of the block's range has been
     * received.
     */
    boolean finished;
    private final String url;
    private final File file;
    private final int rangeSize;
    private final MultiThreadDownloader task;
    private final int index;
    /**
     * Bytes of this block already on disk, seeded from the resume log and raised as data arrives.
     */
    int progress;
    private final ByteWriter requestParams;
    private final boolean useStore;

    public BlockDownloader(MultiThreadDownloader owner, MultiThreadDownloader task, String url,
                          File file, int blockSize, int downloadSize,
                          int index, ByteWriter params, boolean useStore) {

        this.owner = owner;
        this.finished = false;
        this.url = url;
        this.file = file;
        this.rangeSize = blockSize;
        this.task = task;
        this.index = index;
        this.progress = downloadSize;// 已下载的长度
        this.requestParams = params;
        this.useStore = useStore;
    }

    /**
     * Returns the bytes written for chunk [start, end]. The second attempt resumes at start plus
     * the bytes already counted. After an IOException, the bytes that arrived before the failure
     * are taken from the growth of progress, since downloadChunk throws instead of returning a
     * count. A failure on the second attempt sets progress to -1, and a first attempt that returns
     * short without an exception also gets a retry.
     */
    private int downloadRange(RandomAccessFile f, int start, int end) {
        int completedBytes = 0;

        int attempt = 0;
        while (attempt <= 1 && progress != -1) {
            int readBytes = this.progress;
            try {
                int bs = downloadChunk(f, start + completedBytes, end);
                completedBytes += bs;
            } catch (IOException e) {
                e.printStackTrace();
                int incrBs = this.progress - readBytes;
                completedBytes += incrBs;

                com.mellario.threadpool.WorkerThread thread = (com.mellario.threadpool.WorkerThread) Thread.currentThread();
                thread.uncaughtException(thread, null);
                if (attempt == 1) {
                    this.progress = -1;
                    break;
                }
            }

            // The end is inclusive, so a chunk 0..9 is done when start + completedBytes reaches
            // 10.
            if (start + completedBytes == end + 1) { // download finished
                break;
            }

            attempt++;
        }

        return completedBytes;
    }

    /**
     * Check the package of response data with represent of preceeding bytes
     *
     * @param source response stream
     * @return whether the header reports success
     */
    private boolean checkResponse(InputStream source) {
        // Reads the 20-byte reply header, stopping early at end of stream or on abort; the int at
        // offset 8 must be 2000. On success, 12 more header bytes are skipped so the stream sits
        // at file data.
        byte[] buff = new byte[20];

        int rBytes = 0;
        int num = 0;
        try {
            while (num != -1 && rBytes < 20 && !this.aborted) {
                num = source.read(buff, rBytes, 20 - rBytes);
                rBytes += num;
            }
        } catch (Exception e) {
            return false;
        }
        if (!this.aborted && ByteUtils.readInt(buff, 8) == 2000) {
            try {
                int skip = 4 + 4 + 4;
                source.skip(skip);//skip headbyte
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * @param target which file we will download data into
     * @param start  the start position from server
     * @param end    the end position from server
     * @return Number of downloaded bytes from server
     */
    private int downloadChunk(RandomAccessFile target, int start, int end) throws IOException {
        // Sets progress to -1 and returns 0 when connecting fails with an error code or the header
        // check fails. Read errors are rethrown after progress is saved.
        int count;
        InputStream source;
        // Step-1: Connect server and get data stream
        try {
            // Direct links fetch the range through openRangeStream and skip the header check
            // below. Other paths post the stored parameters, with fields 2009 and 2010 carrying
            // the start and end offsets.
            if (!this.useStore && NetConfig.directLink) {
                source = HttpUtil.openRangeStream("/apk", owner.appInfo.appId,
                        owner.appInfo.versionCode, start, end, owner.appInfo.shortLink, AppGlobals.requestExtra);
            } else {
                ByteWriter params = new ByteWriter();
                if (this.requestParams != null) {
                    params.put(this.requestParams.toByteArray());
                    params.putField(2009, start);
                    params.putField(2010, end);
                }

                if (this.useStore) {
                    source = HttpUtil.postStream("/openstore/download", params);
                } else {
                    source = HttpUtil.postStream(url, params);
                }
            }
        } catch (ErrorCodeException e) {
            e.printStackTrace();
            this.progress = -1;
            this.thread.cancel();
            return 0;
        }

        try {
            // Response validation
            if ((!this.useStore && NetConfig.directLink) || checkResponse(source)) {
                // write to file
                target.seek(start);

                // Writing starts at the chunk's own offset in the presized file, so blocks fill
                // separate regions of one file.
                byte[] buffer = new byte[8192];

                count = 0;
                int received = 0;
                long millis = System.currentTimeMillis();
                while (!this.aborted && (received = source.read(buffer)) != -1) {
                    target.write(buffer, 0, received);
                    count += received;

                    this.progress += received;
                    // Progress is saved through the owner at most about once every 3000 ms during
                    // the read, and once more after it.
                    if (System.currentTimeMillis() - millis > 3000) {
                        millis = System.currentTimeMillis();
                        if (this.progress > 0) {
                            task.updateThreadProgress(this.index, this.progress);
                        }
                    }

                    // The shared total adds up every block's received bytes; the owner compares it
                    // with the file size.
                    this.owner.downloadedBytes.addAndGet(received);
                }

                if (this.progress > 0) {
                    task.updateThreadProgress(this.index, this.progress);
                }
            } else {
                this.progress = -1;
                count = 0;
            }
        } catch (IOException e) {
            if (this.progress > 0) {
                task.updateThreadProgress(this.index, this.progress);
            }
            e.printStackTrace();
            throw e;
        } finally {
            CommonUtils.closeQuietly(source);
        }

        return count;
    }

    /**
     * The abort flag ends any read loop after its current buffer.
     */
    final void stop() {
        this.aborted = true;
        if (this.thread != null) {
            this.thread.cancel();
        }
    }

    final void start() {
        // The shared counter names workers "t_1", "t_2" and so on, and wraps to 0 once it reaches
        // Integer.MAX_VALUE.
        ApkFiles.counter++;
        ApkFiles.counter %= Integer.MAX_VALUE;

        this.thread = new com.mellario.threadpool.WorkerThread("t_" + ApkFiles.counter, this);
        this.thread.start();
    }

    @Override
    public final void run() {
        // A fresh temp file holds no logged data, so this block and the shared total restart at
        // zero.
        if (!owner.resumable) {
            progress = 0;
            owner.downloadedBytes.set(0);
        }

        if (progress == rangeSize) {
            this.finished = true;
            progress = -1;

            return;
        }

        RandomAccessFile f;
        try {
            f = new RandomAccessFile(this.file, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            this.progress = -1;
            this.finished = false;
            return;
        }

        // Worked example: block size 2,500,001, index 2 and progress 1,000 give the range
        // 2,501,001..5,000,001. The clamp below then caps end at totalSize - 1 for the shorter
        // last block.
        int starPos = this.rangeSize * (this.index - 1) + progress;
        int end = this.rangeSize * this.index - 1;

        end = end > owner.totalSize - 1 ? owner.totalSize - 1 : end;
        // unfinished starts at byte count minus one, so it reaches -1 exactly when every byte has
        // been subtracted.
        int unfinished = end - starPos;

        try {
            // Chunks are 800 KiB when networkMode is 2, otherwise 160 KiB. step is the ceiling of
            // remaining bytes over chunk size. For example, 163,840 remaining bytes give
            // unfinished 163,839 and step (163,839 + 163,840) / 163,840 = 1.
            int maxChunkLength = HttpUtil.networkMode == 2 ? 800 * 1024 : 160 * 1024;
            int step = (unfinished + maxChunkLength) / maxChunkLength;

            for (int i = 0; i < step; i++) {
                int riskStart = starPos + i * maxChunkLength;
                int riskEnd = riskStart + maxChunkLength - 1;
                riskEnd = riskEnd > end ? end : riskEnd;

                unfinished -= downloadRange(f, riskStart, riskEnd);

                if (this.progress == -1 || this.aborted) {
                    break;
                }
            }
            this.finished = unfinished == -1;
        } catch (Exception e) {
            e.printStackTrace();
            this.finished = unfinished == -1;
        } finally {
            // Setting finished in finally gives the same result whether the loop ended normally or
            // by an exception.
            this.finished = unfinished == -1;

            try {
                f.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            com.mellario.threadpool.WorkerThread thread = (com.mellario.threadpool.WorkerThread) Thread.currentThread();
            thread.uncaughtException(thread, null);
        }
    }
}
