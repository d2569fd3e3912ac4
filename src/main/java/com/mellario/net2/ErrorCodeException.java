/*
 * Unchecked exception carrying a numeric code; AsyncRequestHandler reads the code to choose
 * between onProgress and onError.
 */
package com.mellario.net2;

import java.io.PrintStream;

public final class ErrorCodeException extends RuntimeException {

	private int code;
	
	public ErrorCodeException(int code) {
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}
	
	@Override
	public final void printStackTrace(PrintStream stream) {
		stream.append("错误码" + code);
		super.printStackTrace(stream);
	}
}
