package com.fenneza.appstore.listener;

import com.mellario.download2.DownloadTask;

/**
 * Hears the self-update check started by UpdateChecker.requestUpdate.
 */
public interface UpdateListener {

	/** status 1: a check is already running, 2: the check has started */
	public void onUpdateStatus(int type, int status);

	/** task is the newer version of this app, or null when there is none */
	public void onUpdateResult(int type, DownloadTask task);

}
