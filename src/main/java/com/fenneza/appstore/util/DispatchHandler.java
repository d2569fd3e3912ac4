package com.fenneza.appstore.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DispatchHandler extends Handler {
    final EventDispatcher dispatcher;

    DispatchHandler(EventDispatcher dispatcher, Looper looper) {
	super(looper);
	this.dispatcher = dispatcher;
    }

    @Override
    public final void handleMessage(Message msg) {
	synchronized (EventDispatcher.listeners) {
	    int size = EventDispatcher.listeners.size();
	    for (int i = 0; i < size; i++) {
		EventDispatcher.listeners.get(i).onCountChanged();
	    }
	}
	// Only a finished task is let go, so startTask starts no second one while it runs.
	if (dispatcher.task != null && dispatcher.task.done) {
	    dispatcher.task = null;
	}
    }
}
