package com.fenneza.appstore.listener;

/**
 * Told by FennezaApplication when the pending update list has changed.
 */
public interface UpdatesChangedListener {

	/**
	 * No arguments. The new list is in FennezaApplication.pendingUpdates.
	 */
	public void onUpdatesChanged();

}
