/*
 * Receives each Message that DownloadManager.dispatchMessage passes to registered listeners.
 */
package com.mellario.download;

import android.os.Message;

public interface DownloadListener {
	void onMessage(Message msg);
}
