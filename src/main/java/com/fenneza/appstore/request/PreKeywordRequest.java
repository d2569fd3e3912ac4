/*
 * Cached requester for search pre-keywords whose cache key is "key_" plus the client id.
 */
package com.fenneza.appstore.request;

import com.mellario.common.AppConstants;
import com.mellario.net2.CachedRequester;

final class PreKeywordRequest extends CachedRequester {
	
	@Override
	protected String getCacheKey() {
		return "key_" + AppConstants.CLIENT_ID ;
	}
}
