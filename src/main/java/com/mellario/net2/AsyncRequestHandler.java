/*
 * Runs a RequestTask's execute on a background pool thread and reports the outcome on the main
 * thread. start stores the token, sets state 1, calls onRequestStart and submits this object. run
 * calls execute, records the result (state 2) or the exception (state 3), and sends a Message
 * whose what is the token. handleMessage then calls onComplete and routes by state to onData,
 * onError or onProgress. Afterwards it resets, so start can be called again. Every RequestTask
 * callback forwards to the wrapped listener and does nothing once the listener is null.
 */
package com.mellario.net2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mellario.download2.DownloadItem;
import com.mellario.threadpool.ThreadPools;

public final class AsyncRequestHandler extends Handler implements RequestTask,
		Runnable {

	/**
	 * Nulled by onDestroy or finalize; after that, execute returns null and the callbacks do
	 * nothing.
	 */
	private RequestTask listener;
	private DownloadItem request;

	public AsyncRequestHandler() {
		super(Looper.getMainLooper());
	}

	/**
	 * Holds Integer.MAX_VALUE until start stores a real token; run uses it both as the execute
	 * token and as the message what.
	 */
	private int requestId = Integer.MAX_VALUE;

	/** 状态 */
	// 当前状态 0：就绪，1：运行中，2：完成，3：异常
	private int state = 0;
	/** 执行结果 */
	private Object result;

	/** 异常 */
	private Exception error;

	public AsyncRequestHandler(RequestTask listener) {
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	private synchronized boolean isRunning() {
		return state == 1;
	}

	private synchronized void reset() {
		this.state = 0;
		this.result = null;
		this.error = null;
	}

	private synchronized boolean isDone() {
		return state == 2;
	}

	private synchronized int getState() {
		return state;
	}

	private synchronized void setState(int state) {
		this.state = state;
	}

	@Override
	public final Object execute(int requestToken, DownloadItem request,
			Handler handler) throws IllegalAccessException,
			InstantiationException {
		return listener != null ? listener.execute(requestToken, request, handler)
				: null;
	}

	@Override
	public final void onProgress(int requestToken, int pace) {
		if (listener != null) {
			listener.onProgress(requestToken, pace);
		}
	}

	@Override
	public final void onData(int requestToken, Object data) {
		if (listener != null) {
			listener.onData(requestToken, data);
		}
	}

	/** 异步执行 */
	public final boolean start(int requestId) {
		boolean startResult = false;
		// 运行中或已完成时不能启动
		if (!isRunning() && !isDone()) {
			this.requestId = requestId;
			// State 1 is set before the submit, so a second start returns false until
			// handleMessage resets the state to 0.
			setState(1);
			this.onRequestStart(requestId);
			ThreadPools.submitBackground(this);
			startResult = true;
		}
		return startResult;
	}

	@Override
	public final void onRequestStart(int requestId) {
		if (listener != null) {
			listener.onRequestStart(requestId);
		}
	}

	@Override
	public final void onComplete(int requestToken, Object result) {
		if (listener != null) {
			listener.onComplete(requestToken, result);
		}
	}

	@Override
	public final void onError(int requestToken) {
		if (listener != null) {
			listener.onError(requestToken);
		}
	}

	// listener 一旦被置空就不会再被赋值
	@Override
	protected final void finalize() throws Throwable {
		try {
			if (this.listener != null) {
				if (listener != null) {
					listener.onDestroy();
					listener = null;
				}

				listener = null;
			}
		} finally {
			super.finalize();
		}
	}

	@Override
	public final void handleMessage(Message msg) {
		int token = msg.what;
		try {
			// onComplete always comes first, with msg.obj, whatever the outcome; the
			// state-specific callback follows.
			onComplete(token, msg.obj);
			switch (getState()) {
			case 2:// 完成
			case 0:// Ready
				// A null result counts as failure even after a normal return, so execute returning
				// null leads to onError rather than onData.
				if (result == null) {
					onError(token);
				} else {
					onData(token, result);
				}
				break;
			case 3:// 异常,如果异常是ErrorCodeException这个服务器返回
				// 的异常的时候需要再分析
				if (error != null && (error instanceof ErrorCodeException)) {
					int c = ((ErrorCodeException) error).getCode();
					// The listed server codes go through onProgress as the progress value; for
					// example, code 404 gives onProgress(token, 404), while code 403 gives
					// onError.
					switch (c) {
					// 需要透传的错误码
					case 500:
					case 101:
					case 100:
					case 404:
					case 102:
					case 400:
						onProgress(token, c);
						break;
					// 其他类型的异常
					default:
						onError(token);
						break;
					}
				} else {
					// Any exception that is not an ErrorCodeException is reported as progress -1.
					onProgress(token, -1);
				}
				break;
			default:// 其他状态
				onError(token);
				break;

			}
		} finally {
			// Runs in finally, so a throwing callback still clears state, result and error and
			// leaves the handler startable.
			reset();
		}

	}

	@Override
	public final void onDestroy() {
		if (this.listener != null) {
			listener.onDestroy();
			listener = null;
		}
	}

	@Override
	public final void run() {
		setState(1);
		result = null;
		error = null;
		try {
			// Any Exception from execute, including the two checked ones it declares, sets state
			// 3; the message is sent in both cases, with a null obj on failure.
			result = execute(this.requestId, request, this);
			setState(2);
		} catch (Exception e) {
			e.printStackTrace();
			setState(3);
			error = e;
		}
		Message msg = Message.obtain();
		msg.what = this.requestId;
		msg.obj = result;
		sendMessage(msg);
	}
}
