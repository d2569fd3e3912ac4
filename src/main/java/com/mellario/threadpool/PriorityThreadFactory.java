/*
 * Names each thread pool-N from one counter shared by every factory, so the numbers keep rising
 * across pools, and gives it the priority fixed at construction.
 */
package com.mellario.threadpool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes WorkerThreads of one priority. */
public final class PriorityThreadFactory implements ThreadFactory {
	private static final AtomicInteger count = new AtomicInteger();
	private final int priority;

	public PriorityThreadFactory(int priority) {
		this.priority = priority;
	}

	@Override
	public Thread newThread(Runnable r) {
		WorkerThread t = new WorkerThread("pool-" + count.incrementAndGet(), r);
		t.setPriority(priority);
		return t;
	}
}
