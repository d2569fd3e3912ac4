/*
 * Adds a file cache to RemoteLoader. fetch uses bytes stored under cacheKey while isFresh accepts
 * them, with an age limit of 60*60*1000, and onLoaded saves bytes that come from the network.
 */
package com.mellario.codec;

import com.mellario.MP_Application;
import com.mellario.cache.FileCache;

public abstract class CachedLoader<T> extends RemoteLoader<T> {
	protected FileCache store;

	protected CachedLoader() {
		store = FileCache.getInstance(MP_Application.context);
	}

	protected abstract String cacheKey();

	@Override
	final protected void onLoaded(byte[] bytes) {
		store.put(cacheKey(), bytes, bytes);
	}

	protected boolean isFresh() {
		return store.isFresh(cacheKey(), 60 * 60 * 1000);
	}

	protected byte[] readCache() {
		if (isFresh()) {
			return (byte[]) store.get(cacheKey());
		} else {
			return null;
		}
	}
}
