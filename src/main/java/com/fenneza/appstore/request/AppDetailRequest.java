/*
 * Fetches one app's detail through a cached loader and turns escaped line breaks in its serverTime
 * text into real ones.
 */
package com.fenneza.appstore.request;

import android.text.TextUtils;

import com.fenneza.appstore.protocol.message.AppListResponse;
import com.fenneza.appstore.request.params.AppDetailParams;
import com.mellario.codec.CachedLoader;

public final class AppDetailRequest extends CachedLoader {
	
	private AppDetailParams params;

	private AppDetailRequest(AppDetailParams params) {
		this.params = params ;
	}
	
	public static AppListResponse fetchDetail(AppDetailParams params) {
		AppDetailRequest request = new AppDetailRequest(params) ;
		AppListResponse response = (AppListResponse)request.fetch(params, "/appstore/appDetail") ;
		if (response != null && !TextUtils.isEmpty(response.serverTime)) {
			// The pattern matches the literal four characters backslash, n, backslash, r, and the
			// replacement yields CR LF, so "a\n\rb" becomes a, CR, LF, b.
			response.serverTime = response.serverTime.replaceAll("\\\\n\\\\r", "\\\r\\\n") ;
		}
		return response ;
	}

	@Override
	protected Object createResult() {
		return new AppListResponse();
	}

	@Override
	protected String cacheKey() {
		// Only categoryId, appKey and platform form the key, so category 3, key "k", platform 1
		// gives "detail_3_k_1".
		return "detail_" + params.categoryId + "_" + params.appKey + "_" + (int) params.platform ;
	}
}
