/*
 * Posts a BinaryEncoder encoding of the object to the given method name and returns the response
 * bytes; null is posted as null.
 */
package com.mellario.net2;

import com.mellario.codec.BinaryEncoder;

public class ObjectRequester {
	private BinaryEncoder encoder = new BinaryEncoder();
	
	public byte[] request(Object obj, String methodName) throws ErrorCodeException {
		return HttpUtil.postBytes(methodName, obj == null ? null : encoder.encode(obj));
	}

}
