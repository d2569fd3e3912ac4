/*
 * Serves request bytes from a disk cache keyed by getCacheKey when the entry is under an hour old.
 * When there is no fresh entry, the cached bytes are null or empty, or the cache read throws, it
 * posts through ObjectRequester instead. Bytes that came from the network are written back under
 * the same key, and write failures are only printed.
 */
package com.mellario.net2;

import com.mellario.MP_Application;
import com.mellario.cache.FileCache;

public abstract class CachedRequester extends ObjectRequester {

	protected FileCache diskCache = FileCache.getInstance(MP_Application.context);

	protected abstract String getCacheKey();

	@Override
	public final byte[] request(Object data, String url) throws ErrorCodeException {
		byte[] retdata = null;
		boolean net = true;
		try {
			// 缓存一小时内有效
			if (diskCache.isFresh(getCacheKey(), 3600000L)) {
				retdata = (byte[]) diskCache.get(getCacheKey());
				net = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (retdata == null || retdata.length <= 0) {
			net = true;
			retdata = super.request(data, url);
		}
		// Cache hits skip the put, so only network responses are written.
		if (net) {
			try {
				diskCache.put(getCacheKey(), retdata, retdata);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retdata;
	}

}
