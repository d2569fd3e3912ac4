/*
 * Lets at most one background update fetch run at a time, and the main-looper handler clears
 * worker when the result arrives.
 */
package com.fenneza.appstore.util;

import android.os.Handler;
import android.os.Looper;

import com.mellario.download2.MemoryTaskRegistry;

/**
 * 应用更新列表加载器
 */
public final class AppUpdateLoader {
    /* 异步更新消息处理器 */
    static Handler handler = new AppUpdateHandler(Looper.getMainLooper());
    static Thread worker;

    /* 异步检查更新 */
    public static void startFetch() {
	// Skipped while a fetch is running or when the registry holds no tasks.
	if (worker == null && MemoryTaskRegistry.getInstance().taskCount() > 0) {
	    worker = new AppUpdateFetchThread();
	    worker.start();
	}
    }
}
