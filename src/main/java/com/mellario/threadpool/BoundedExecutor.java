/*
 * A ThreadPoolExecutor with no added behaviour: the constructor passes the core and maximum thread
 * counts, keep-alive, queue and thread factory straight through.
 */
package com.mellario.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BoundedExecutor extends ThreadPoolExecutor {

	public BoundedExecutor(int coreThreads, int maxThreads, long keepAlive, TimeUnit unit,
			BlockingQueue<Runnable> queue, ThreadFactory factory) {
		super(coreThreads, maxThreads, keepAlive, unit, queue, factory);
	}
}
