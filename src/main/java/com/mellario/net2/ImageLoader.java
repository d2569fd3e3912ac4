/*
 * Starts background image loads for DownloadItems and relays each finished load to one
 * MessageCallback on the main thread. A load sets the item's status to 1, so calls made while it
 * is loading are skipped. Positional loads go to the compute pool and rotating loads to the IO
 * pool. Each ImageTask posts its finish message to ListenerHandler.
 */
package com.mellario.net2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mellario.cache.ImageCache;
import com.mellario.download2.DownloadItem;
import com.mellario.threadpool.ThreadPools;

public final class ImageLoader {

	// 为图片下载或显示而设计的类
	static Context appContext;
	static ImageCache cacheManager;
	MessageCallback listener;
	/**
	 * Never reassigned, so every finish message has what 0.
	 */
	private int messageWhat = 0;
	private Handler handler = new ListenerHandler(this, Looper.getMainLooper());

	public ImageLoader(Context context) {
		// These statics are shared by all instances and read by ImageTask; each new ImageLoader
		// overwrites them.
		appContext = context.getApplicationContext();
		cacheManager = ImageCache.getInstance(appContext);
	}
	
	public final void loadImageAt(int position, DownloadItem download) {
		if (download.status != 1) {
			download.status = 1;
			ThreadPools.executeCompute(new ImageTask(handler,
					download, position, messageWhat, false));
		}
	}


	public final void loadImage(DownloadItem download, boolean rotate) {
		if (download.status != 1) {
			download.status = 1;
			ThreadPools.executeIo(new ImageTask(handler,
					download, 0, messageWhat, rotate));
		}
	}


	public final void setListener(MessageCallback listener) {
		this.listener = listener;
	}


}
