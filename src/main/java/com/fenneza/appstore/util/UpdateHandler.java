/*
 * Runs on the main looper: it converts the fetched item, if any, to app info for the registered
 * listener, then clears worker so the next requestUpdate can start a check.
 */
package com.fenneza.appstore.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenneza.appstore.protocol.message.AppItem;

/**
 * 异步更新消息处理器
 */
final class UpdateHandler extends Handler {

    UpdateHandler(Looper looper) {
	super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
	AppItem result = (AppItem) msg.obj;

	/* 回调监听函数 */
	if (UpdateChecker.listener != null) {
	    // The listener receives null when there is no update or the request failed.
	    UpdateChecker.listener.onUpdateResult(UpdateChecker.requestType, (result == null) ? null : AppItem
		    .toAppInfo(result));
	}
	UpdateChecker.worker = null;
    }
}
