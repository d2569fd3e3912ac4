/*
 * Fetches the store's own update record from the update endpoint, decodes it into an AppItem and
 * posts it to UpdateChecker's main-thread handler, waiting until at least 500 ms have passed since
 * the request began.
 */
package com.fenneza.appstore.util;

import android.os.Message;

import com.fenneza.appstore.protocol.message.AppItem;
import com.fenneza.appstore.request.params.AppStoreParams;
import com.mellario.codec.TypedDecoder;
import com.mellario.net2.ErrorCodeException;
import com.mellario.net2.ObjectRequester;

/**
 * 异步检查更新线程
 */
final class UpdateThread extends Thread {
    @Override
    public final void run() {
	AppItem updateInfo = null;
	ObjectRequester requester = new ObjectRequester();

	AppStoreParams params = new AppStoreParams();
	try {
	    byte[] data = requester.request(params, "/appstore/appStoreUpdate");

	    if (data != null && data.length > 0) {
		updateInfo = new TypedDecoder<AppItem>().decode(data, 0, data.length, AppItem.class);
		if (updateInfo != null) {
		    // A decoded item of kind 6000 is treated as no update.
		    if (updateInfo.kind == 6000) {
			updateInfo = null;
		    }
		}
	    }
	} catch (InstantiationException e1) {
	    // Each caught failure leaves updateInfo null, so the listener hears of no update.
	    e1.printStackTrace();
	} catch (IllegalAccessException e1) {
	    e1.printStackTrace();
	} catch (ErrorCodeException e1) {
	    e1.printStackTrace();
	}

	long endTime = System.currentTimeMillis();
	// Holds the result until 500 ms after startTime, so a reply at 200 ms sleeps 300 ms and a
	// reply at 700 ms is sent at once.
	if (endTime - UpdateChecker.startTime < 500) {
	    try {
		Thread.sleep(UpdateChecker.startTime + 500 - endTime);
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	}
	/* 发送更新提示消息 */
	Message msg = UpdateChecker.handler.obtainMessage();
	msg.obj = updateInfo;
	UpdateChecker.handler.sendMessage(msg);
    }

}
