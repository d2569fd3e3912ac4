package com.mellario.codec;

import com.mellario.MP_Application;
import com.mellario.cache.FileCache;

public abstract class CachedLoader<T> extends RemoteLoader<T> {
	protected FileCache store;

	protected CachedLoader() {
		store = FileCache.getInstance(MP_Application.appContext);
	}

	protected abstract String cacheKey();

	/**
	 * Saves the raw response, header included, under cacheKey() after a fresh fetch.
	 */
	@Override
	final protected void onLoaded(byte[] bytes) {
		store.save(cacheKey(), bytes, bytes);
	}

	protected boolean isFresh() {
		// A cached copy counts as fresh for one hour (60 * 60 * 1000 ms).
		return store.isValid(cacheKey(), 60 * 60 * 1000);
	}

	protected byte[] readCache() {
		if (isFresh()) {
			return (byte[]) store.sanitizeKey(cacheKey());
		} else {
			return null;
		}
	}
}
