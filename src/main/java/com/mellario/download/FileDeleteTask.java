package com.mellario.download;

import java.io.File;

/**
 * Deletes one file off the calling thread.
 */
final class FileDeleteTask implements Runnable {
    private final String path;

    FileDeleteTask(String path) {
        this.path = path;
    }

    @Override
    public final void run() {
        // The result of the delete is ignored, so a missing file causes no error.
        new File(path).delete();
    }
}
