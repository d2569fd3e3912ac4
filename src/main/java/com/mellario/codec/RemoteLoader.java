/*
 * Fetches one response for a request object. Bytes come from readCache if it yields any; otherwise
 * the encoded request, or an empty body, is posted to uri. A response needs at least 12 bytes,
 * with a status int at offset 8. Status 2000 means success, and the bytes after offset 12 are
 * decoded into the object that createResult supplies.
 */
package com.mellario.codec;

import android.annotation.SuppressLint;

import com.mellario.net2.ErrorCodeException;
import com.mellario.net2.HttpUtil;
import com.mellario.common.ByteUtils;
import com.mellario.common.ByteWriter;

@SuppressLint("UseSparseArrays")
public
abstract class RemoteLoader<T> extends BinaryDecoder {
	protected BinaryEncoder encoder;
	protected T result;
	protected int errorCode;

	protected RemoteLoader() {
		encoder = new BinaryEncoder();
	}

	public T fetch(Object reqData, String uri) {
		byte[] bytes = null;
		ByteWriter bodyData = null;
		int len = 0;
		boolean fresh = false;
		try {
			bytes = readCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bytes == null || bytes.length <= 0) {
			if (reqData != null) {
				bodyData = encoder.encode(reqData);
			} else {
				bodyData = new ByteWriter();
			}
			bytes = this.requestBytes(uri, bodyData);
			fresh = true;
		}
		len = bytes != null ? bytes.length : 0;
		ErrorCodeException cause = null;
		// A missing or shorter-than-12-byte response throws ErrorCodeException with code 100. A
		// status other than 2000 throws with that status. A response of exactly 12 bytes returns
		// null.
		if (bytes == null || len < 12) {
			cause = null;
		} else {
			errorCode = ByteUtils.readInt(bytes, 8);
			if (errorCode != 2000) {
				cause = new ErrorCodeException(errorCode);
			} else {
				if (12 >= len) {
					return null;
				}
				this.result = createResult();
				decodeInto(bytes, 12, len, result);
				// Only bytes from the network go to onLoaded, so a cache hit is not written back.
				if (fresh) {
					try {
						onLoaded(bytes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return result;
			}
		}
		if (cause == null) {
			cause = new ErrorCodeException(100);
		}
		throw cause;
	}

	protected void onLoaded(byte[] bytes) {

	}

	protected byte[] requestBytes(String uri, ByteWriter bodyData) {
		return HttpUtil.postBytes(uri, bodyData);
	}

	protected abstract T createResult();

	protected byte[] readCache() {
		return null;
	}
}
