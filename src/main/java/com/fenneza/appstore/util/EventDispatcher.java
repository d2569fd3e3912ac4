/*
 * Holds the shared list of count listeners and a main-looper handler that calls each of them.
 * scheduleRefresh posts that call directly, and the load paths post it after filling the
 * application's shared data.
 */
package com.fenneza.appstore.util;

import android.os.Handler;
import android.os.Looper;

import com.fenneza.appstore.listener.DownloadCountListener;
import com.mellario.threadpool.ThreadPools;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件触发器，用于处理类似更新数量变化后的通知等非阻塞或少阻塞的事件。
 */
public final class EventDispatcher {
    /**
     * Guarded by locking on the list itself, both here and in the handler that walks it on the
     * main thread.
     */
    public static List<DownloadCountListener> listeners = new ArrayList<DownloadCountListener>();
    private static EventDispatcher instance;
    final Handler handler;
    DispatchTask task;

    private EventDispatcher() {
	handler = new DispatchHandler(this, Looper.getMainLooper());
    }

    public static EventDispatcher getInstance() {
	// Created on the first call, and later calls return the same dispatcher.
	if (instance == null) {
	    instance = new EventDispatcher();
	}
	return instance;
    }

    /* 添加一个监听 */
    public static void addListener(DownloadCountListener l) {
	synchronized (EventDispatcher.listeners) {
	    EventDispatcher.listeners.add(l);
	}
    }

    public static void removeListener(DownloadCountListener l) {
	synchronized (EventDispatcher.listeners) {
	    EventDispatcher.listeners.remove(l);
	}
    }

    /* 通知所有监听 */
    public final void scheduleRefresh() {
	// Dropping any pending message 1 first means several calls made before the main thread runs
	// yield a single round of callbacks.
	handler.removeMessages(1);
	handler.sendEmptyMessage(1);
    }

    /* 在当前（工作）线程同步加载数据，完成后通知所有监听 */
    public final void loadNow() {
	// Runs the load on the calling thread and never touches task, so any load started by startTask
	// stays as it is.
	new DispatchTask(this).run();
    }

    /* 异步加载数据，完成后通知所有监听 */
    public final void startTask() {
	// task stays set until the handler sees it done, so calls made while a load runs start
	// nothing.
	if (task == null) {
	    task = new DispatchTask(this);

	    ThreadPools.submitNetwork(task);
	}
    }
}
