package com.mellario.threadpool;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * A worker thread that keeps its own HTTP client and current request, so HttpUtil can reuse the
 * client and another thread can abort the request.
 */
public class WorkerThread extends Thread implements Thread.UncaughtExceptionHandler {
	public HttpClient httpClient;
	public HttpRequestBase request;

	public WorkerThread(String name, Runnable target) {
		super(target, name);
		// The thread is its own handler, so the HTTP client is released when the task throws.
		setUncaughtExceptionHandler(this);
	}

	public final HttpRequestBase getRequest() {
		return request;
	}

	/** Aborts the request in progress. */
	public final void cancel() {
		// The request is read once, so it cannot become null between the check and abort().
		HttpRequestBase r = request;
		if (r != null) {
			r.abort();
		}
	}

	/** Aborts the request and interrupts the thread. */
	public final void abort() {
		cancel();
		// The request is aborted first, since a blocking HTTP read may not answer interrupt alone.
		interrupt();
	}

	/** Releases the HTTP client after a failure or at the end of a job; e may be null. */
	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		if (e != null) {
			e.printStackTrace();
		}
		HttpClient c = httpClient;
		// The field is cleared before shutdown, so a second call finds null and shuts nothing down
		// twice.
		httpClient = null;
		if (c != null) {
			c.getConnectionManager().shutdown();
		}
	}
}
