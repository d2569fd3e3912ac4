/*
 * Runs a second fetch of the frame on the same FrameRequest, from the network pool, discarding the
 * result and printing any ErrorCodeException.
 */
package com.fenneza.appstore.request;

import com.mellario.net2.ErrorCodeException;

final class FrameRefreshTask implements Runnable {
	private final Object data;
	private final FrameRequest request;

	FrameRefreshTask(FrameRequest request, Object data) {
		this.request = request ;
		this.data = data ;
	}

	@Override
	public void run() {
		try {
			request.fetch(data, "/appstore/frame") ;
		} catch (ErrorCodeException e) {
			e.printStackTrace();
		}
	}
}
