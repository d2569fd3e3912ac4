/*
 * Runs on the main looper. Any message it receives, whatever its what value, starts the event
 * dispatcher's task and the app update fetch; HomeFragment posts message 1 from each execute.
 */
package com.fenneza.appstore.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class HomeHandler extends Handler {
    final HomeFragment fragment;

    HomeHandler(HomeFragment fragment, Looper mainLooper) {
        super(mainLooper);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        com.fenneza.appstore.util.EventDispatcher.getInstance().startTask();
        com.fenneza.appstore.util.AppUpdateLoader.startFetch();
    }
}
