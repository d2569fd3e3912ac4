/*
 * Checks, off the main thread, which tasks held in the in-memory task registry have updates, then
 * hands the resulting list to AppUpdateLoader's main-thread handler, which stores it and clears
 * the loader's worker so another fetch can start.
 */
package com.fenneza.appstore.util;

import android.os.Message;

import com.fenneza.appstore.FennezaApplication;
import com.fenneza.appstore.request.ApkUpdateResponse;
import com.fenneza.appstore.request.params.ApkUpdateParams;
import com.mellario.download2.DownloadTask;
import com.mellario.download2.MemoryTaskRegistry;
import com.mellario.net2.ErrorCodeException;

import java.util.List;

/**
 * 异步检查更新线程
 */
final class AppUpdateFetchThread extends Thread {
    @Override
    public final void run() {
	List<DownloadTask> items = null;

	try {
	    // The params are built from every task now in the registry, and whatever list comes back,
	    // even null, is posted unchanged.
	    items = ApkUpdateResponse.fetchUpdates(new ApkUpdateParams().setItems(MemoryTaskRegistry.getInstance()
		    .getTasks()));
	} catch (ErrorCodeException e) {
	    e.printStackTrace();
	    // A failed request keeps the pending updates known before it.
	    items = FennezaApplication.pendingUpdates;
	}

	/* 发送更新提示消息 */
	Message msg = AppUpdateLoader.handler.obtainMessage();
	msg.obj = items;
	AppUpdateLoader.handler.sendMessage(msg);
    }

}
