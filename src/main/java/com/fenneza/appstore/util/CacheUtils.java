/*
 * Measures and clears cache folders: getCacheSize adds up file lengths under the app's own cache
 * folder on the storage root and under a cache subfolder of the system cache directory, while
 * clearDirectory empties a folder tree.
 */
package com.fenneza.appstore.util;

import com.fenneza.appstore.FennezaApplication;
import com.mellario.common.CommonUtils;

import java.io.File;

public final class CacheUtils {

    public static String getCacheSize() {
	long cost = 0L;
	/* 应用程序定制缓存 */
	File customDir = CommonUtils.getStorageRoot();
	// Each folder is measured on its own, so a failure in one still lets the other count.
	if (customDir != null) {
	    File cacheDir = new File(customDir, FennezaApplication.appFolder + "/cache");
	    try {
		cost += computeSize(cacheDir);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	/* 系统默认缓存 */
	File systemDir = FennezaApplication.context.getCacheDir();
	if (systemDir != null) {
	    File cacheDir = new File(systemDir, "/cache");
	    try {
		cost += computeSize(cacheDir);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	// Gives an empty string when both folders hold nothing or could not be measured.
	return cost == 0 ? "" : AppUtils.formatSize(cost, "");
    }

    /**
     * 清空缓存
     */
    public static boolean clearDirectory(File file) {
	// Deletes files at every depth but leaves the folders themselves, and returns true whether or
	// not anything was deleted.
	File[] files = file.listFiles();
	if (files != null) {
	    int size = files.length;
	    for (int i = 0; i < size; i++) {
		if (files[i].isDirectory()) {
		    clearDirectory(files[i]);
		} else {
		    files[i].delete();
		}
	    }
	    /* 忽略删除文件夹 */
	    return true;
	} else {
	    return true;
	}
    }

    private static long computeSize(File file) {
	long cost = 0L;

	// listFiles yields null for a missing path or a plain file, which counts as 0 bytes.
	File[] files = file.listFiles();
	if (files != null) {
	    int size = files.length;
	    for (int i = 0; i < size; i++) {
		if (files[i].isDirectory()) {
		    cost += computeSize(files[i]);
		} else {
		    cost += files[i].length();
		}
	    }
	    return cost;
	} else {
	    return cost;
	}
    }
}
