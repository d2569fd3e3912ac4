/*
 * Runs on the main looper: it publishes the fetched list as the application's pending updates,
 * tells the listeners, then releases the loader's worker.
 */
package com.fenneza.appstore.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenneza.appstore.FennezaApplication;
import com.mellario.download2.DownloadTask;

import java.util.List;

final class AppUpdateHandler extends Handler {

    AppUpdateHandler(Looper looper) {
	super(looper);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void handleMessage(Message msg) {
	List<DownloadTask> items = (List<DownloadTask>) msg.obj;
	FennezaApplication.pendingUpdates = items;
	FennezaApplication.notifyListeners();
	// Cleared last, so a startFetch call made from inside a listener still sees the fetch as
	// running and starts nothing.
	AppUpdateLoader.worker = null;
    }

}
