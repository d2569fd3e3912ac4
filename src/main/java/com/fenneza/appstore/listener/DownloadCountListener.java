package com.fenneza.appstore.listener;

/**
 * Told by EventDispatcher when the dispatched data or counts have changed.
 */
public interface DownloadCountListener {

	/**
	 * No arguments. Listeners re-read whatever counts they show.
	 */
	public void onCountChanged();

}
