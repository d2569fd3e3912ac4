/*
 * Supplies an empty ApkUpdateResponse as the result object for this RemoteLoader's fetch.
 */
package com.fenneza.appstore.request;

import com.mellario.codec.RemoteLoader;

final class ApkUpdateRequest extends RemoteLoader {

	@Override
	protected Object createResult() {
		return new ApkUpdateResponse();
	}
	

}
