/*
 * Adds the work itself: execute's return value is the result reported to onData, and onDestroy
 * releases the listener and outside references.
 */
package com.mellario.net2;

import android.os.Handler;

import com.mellario.download2.DownloadItem;

public interface RequestTask extends RequestCallback {
	// 执行的方法，此方法会在一个子线程里处理
	public Object execute(int requestToken, DownloadItem request, Handler handler)
			throws IllegalAccessException, InstantiationException;

	// listener 允许自杀，在此方法中清空listener以及外部数据引用（比如UI线程的ID）
	public void onDestroy();
}
