/*
 * Gives every subclass the client id under key 83, read when the instance is built.
 */
package com.fenneza.appstore.request.params;

import com.mellario.common.AppConstants;
import com.mellario.codec.BinaryField;

public class BaseParams {
	/**
	 * 客户端ID
	 */
	@BinaryField(key=83)
	private String clientId = AppConstants.CLIENT_ID ;
}
