/*
 * Starts a single background update check and reports progress to a listener. UpdateThread
 * performs the request, and UpdateHandler delivers the result on the main thread and clears
 * worker.
 */
package com.fenneza.appstore.util;

import android.os.Handler;
import android.os.Looper;

import com.fenneza.appstore.listener.UpdateListener;

/**
 * 在线更新客户端
 */
public final class UpdateChecker {
    /* 异步更新消息处理器 */
    static Handler handler = new UpdateHandler(Looper.getMainLooper());
    static Thread worker;
    /* 检查更新状态监听器 */
    static UpdateListener listener;
    /* 异步检查更新开始时间 */
    static long startTime;
    /* 请求类型 */
    static int requestType;

    /* 异步检查版本更新
     * 
     * type: 更新组件区分标志
     * updateListener: 版本更新监听函数
     */
    public static void requestUpdate(int type, UpdateListener updateListener) {
	// Stored even when a check is already running, so that check's result goes to this newest
	// listener, tagged with the running check's type.
	listener = updateListener;
	if (worker != null) {
	    // Status 1 means a check is already running, and status 2 below means a new one has
	    // started.
	    listener.onUpdateStatus(type, 1);
	    return;
	}
	worker = new UpdateThread();
	requestType = type;
	// Set before start, so the thread reads the right start time for its minimum delay.
	startTime = System.currentTimeMillis();
	worker.start();
	listener.onUpdateStatus(type, 2);
    }
}
