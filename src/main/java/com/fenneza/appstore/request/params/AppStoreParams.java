/*
 * Identifies this app to the store by its own version code and package name, taken from the
 * application class when an instance is created, plus the protocol version.
 */
package com.fenneza.appstore.request.params;

import com.mellario.MP_Application;
import com.mellario.common.AppConstants;
import com.mellario.codec.BinaryField;

public final class AppStoreParams extends BaseParams {
	
	@BinaryField(key=56)
	private byte protocolVersion = AppConstants.PROTOCOL_VERSION;
	
	@BinaryField(key=2001)
	public int versionCode = MP_Application.selfVersionCode ;
	
	@BinaryField(key=2003)
	public String packageName = MP_Application.selfPackageName;
}
