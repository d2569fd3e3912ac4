package com.fenneza.appstore.request;

import com.mellario.codec.RemoteLoader;

/**
 * Uncached loader that decodes into ApkUpdateResponse.
 */
final class ApkUpdateResponseFactory extends RemoteLoader {

	@Override
	protected Object createResult() {
		return new ApkUpdateResponse();
	}
	

}
